-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 10_credentials: ALL_SCHEDULER_CREDENTIALS, CREATE_CREDENTIAL, DROP_CREDENTIAL
-- and the credential attributes of SET_ATTRIBUTE. Passwords are kept out of
-- the view, in dbms_scheduler.credential_passwords_.

CREATE TABLE all_scheduler_credentials (
    owner           varchar NOT NULL,
    credential_name varchar NOT NULL,
    username        varchar,
    database_role   varchar,
    windows_domain  varchar,
    comments        varchar,
    PRIMARY KEY (owner, credential_name)
);

CREATE TABLE dbms_scheduler.credential_passwords_ (
    owner           varchar NOT NULL,
    credential_name varchar NOT NULL,
    password        varchar,
    PRIMARY KEY (owner, credential_name),
    FOREIGN KEY (owner, credential_name) REFERENCES all_scheduler_credentials ON DELETE CASCADE
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('CREDENTIAL', 'credential', 'all_scheduler_credentials', 'credential_name', false, 50, NULL, 'credential_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('CREDENTIAL', 'USERNAME', 'username', 'special'),
       ('CREDENTIAL', 'PASSWORD', NULL, 'special'),
       ('CREDENTIAL', 'DATABASE_ROLE', 'database_role', 'special'),
       ('CREDENTIAL', 'WINDOWS_DOMAIN', 'windows_domain', 'text'),
       ('CREDENTIAL', 'COMMENTS', 'comments', 'text');

-- NULL, SYSDBA or SYSOPER.
CREATE FUNCTION dbms_scheduler.database_role_(p_role text) RETURNS text
LANGUAGE plpgsql AS $$
BEGIN
    IF p_role IS NULL OR upper(btrim(p_role)) IN ('SYSDBA', 'SYSOPER') THEN
        RETURN upper(btrim(p_role));
    END IF;
    PERFORM dbms_scheduler.invalid_value_(p_role, 'DATABASE_ROLE');
    RETURN NULL;
END $$;

CREATE PROCEDURE dbms_scheduler.create_credential(
    credential_name text DEFAULT NULL,
    username        text DEFAULT NULL,
    password        text DEFAULT NULL,
    database_role   text DEFAULT NULL,
    windows_domain  text DEFAULT NULL,
    comments        text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
BEGIN
    c := dbms_scheduler.canon(create_credential.credential_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    PERFORM dbms_scheduler.not_null_(create_credential.username, 'username');
    PERFORM dbms_scheduler.not_null_(create_credential.password, 'password');
    INSERT INTO all_scheduler_credentials (owner, credential_name, username, database_role, windows_domain, comments)
    VALUES (c.owner, c.obj, create_credential.username,
            dbms_scheduler.database_role_(create_credential.database_role),
            create_credential.windows_domain, create_credential.comments);
    INSERT INTO dbms_scheduler.credential_passwords_ (owner, credential_name, password)
    VALUES (c.owner, c.obj, create_credential.password);
END $$;

-- A credential that jobs or chain steps use is kept unless FORCE: then it is
-- dropped all the same and those jobs are disabled.
CREATE PROCEDURE dbms_scheduler.drop_credential(
    credential_name text DEFAULT NULL,
    force           boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_credential.credential_name) LOOP
        c := dbms_scheduler.canon(item);
        PERFORM dbms_scheduler.need_(c.owner, c.obj, 'CREDENTIAL');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs WHERE credential_owner = c.owner AND credential_name = c.obj)
           OR EXISTS (SELECT 1 FROM all_scheduler_chain_steps WHERE credential_owner = c.owner AND credential_name = c.obj) THEN
            IF NOT coalesce(drop_credential.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "%s.%s" because other objects depend on it', c.owner, c.obj);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE credential_owner = c.owner AND credential_name = c.obj;
        END IF;
        DELETE FROM all_scheduler_credentials WHERE owner = c.owner AND credential_name = c.obj;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.credential_attr_(p_owner text, p_name text, p_attr text,
                                                 v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
BEGIN
    CASE p_attr
    WHEN 'USERNAME' THEN
        PERFORM dbms_scheduler.not_null_(t, 'username');
        UPDATE all_scheduler_credentials SET username = t WHERE owner = p_owner AND credential_name = p_name;
    WHEN 'PASSWORD' THEN
        PERFORM dbms_scheduler.not_null_(t, 'password');
        UPDATE dbms_scheduler.credential_passwords_ SET password = t WHERE owner = p_owner AND credential_name = p_name;
    WHEN 'DATABASE_ROLE' THEN
        UPDATE all_scheduler_credentials SET database_role = dbms_scheduler.database_role_(t)
         WHERE owner = p_owner AND credential_name = p_name;
    END CASE;
END $$;
