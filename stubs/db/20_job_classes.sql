-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 20_job_classes: ALL_SCHEDULER_JOB_CLASSES (always owned by SYS), the
-- resource consumer groups and services a class may name, CREATE_JOB_CLASS,
-- DROP_JOB_CLASS and the job class attributes of SET_ATTRIBUTE.

CREATE TABLE dba_rsrc_consumer_groups (
    consumer_group varchar PRIMARY KEY,
    cpu_method     varchar,
    mgmt_method    varchar,
    internal_use   varchar,
    comments       varchar,
    category       varchar,
    status         varchar,
    mandatory      varchar
);
INSERT INTO dba_rsrc_consumer_groups (consumer_group, cpu_method, mgmt_method, internal_use, comments, category, mandatory)
VALUES ('DEFAULT_CONSUMER_GROUP', 'ROUND-ROBIN', 'ROUND-ROBIN', 'NO', 'consumer group for users not assigned to any consumer group', 'OTHER', 'YES'),
       ('SYS_GROUP', 'ROUND-ROBIN', 'ROUND-ROBIN', 'NO', 'Group of system sessions', 'ADMINISTRATIVE', 'NO'),
       ('OTHER_GROUPS', 'ROUND-ROBIN', 'ROUND-ROBIN', 'YES', 'consumer group for users not included in any consumer group in the active top-plan', 'OTHER', 'YES'),
       ('BATCH_GROUP', 'ROUND-ROBIN', 'ROUND-ROBIN', 'NO', 'Consumer group for batch operations', 'BATCH', 'NO'),
       ('INTERACTIVE_GROUP', 'ROUND-ROBIN', 'ROUND-ROBIN', 'NO', 'Consumer group for interactive, OLTP operations', 'INTERACTIVE', 'NO'),
       ('LOW_GROUP', 'ROUND-ROBIN', 'ROUND-ROBIN', 'NO', 'Group of low-priority sessions', 'OTHER', 'NO');

CREATE TABLE all_services (
    service_id    numeric,
    name          varchar PRIMARY KEY,
    name_hash     numeric,
    network_name  varchar,
    creation_date timestamptz,
    failover_method varchar,
    failover_type   varchar,
    enabled       varchar
);
INSERT INTO all_services (service_id, name, name_hash, network_name, creation_date, enabled)
VALUES (1, 'SYS$USERS', 3427055676, NULL, timestamptz '2013-08-24 11:37:40', 'NO'),
       (3, 'scheduler_svc', 1861512361, 'scheduler_svc', timestamptz '2024-03-01 09:00:00', 'NO'),
       (4, 'reporting_svc', 2215338947, 'reporting_svc', timestamptz '2024-03-01 09:00:00', 'NO');

CREATE VIEW dba_services AS SELECT * FROM all_services;

CREATE TABLE all_scheduler_job_classes (
    owner                   varchar NOT NULL DEFAULT 'SYS',
    job_class_name          varchar NOT NULL,
    resource_consumer_group varchar,
    service                 varchar,
    logging_level           varchar,
    log_history             numeric,
    comments                varchar,
    PRIMARY KEY (owner, job_class_name)
);
INSERT INTO all_scheduler_job_classes (owner, job_class_name, resource_consumer_group, service, logging_level, log_history, comments)
VALUES ('SYS', 'DEFAULT_JOB_CLASS', NULL, NULL, 'RUNS', NULL, 'This is the default job class.');

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('JOB CLASS', 'job class', 'all_scheduler_job_classes', 'job_class_name', true, 70, NULL, 'job_class_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('JOB CLASS', 'RESOURCE_CONSUMER_GROUP', 'resource_consumer_group', 'special'),
       ('JOB CLASS', 'SERVICE', 'service', 'special'),
       ('JOB CLASS', 'LOGGING_LEVEL', 'logging_level', 'loglevel'),
       ('JOB CLASS', 'LOG_HISTORY', 'log_history', 'num'),
       ('JOB CLASS', 'COMMENTS', 'comments', 'text');

-- A consumer group of DBA_RSRC_CONSUMER_GROUPS (or NULL), upper-cased.
CREATE FUNCTION dbms_scheduler.consumer_group_(p_group text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    g text;
BEGIN
    IF p_group IS NULL THEN
        RETURN NULL;
    END IF;
    g := dbms_scheduler.simple_name_(p_group);
    IF NOT EXISTS (SELECT 1 FROM dba_rsrc_consumer_groups WHERE consumer_group = g) THEN
        RAISE EXCEPTION '%', format('ORA-29368: consumer group %s does not exist', g);
    END IF;
    RETURN g;
END $$;

-- A service of ALL_SERVICES (or NULL), spelt as the dictionary spells it.
CREATE FUNCTION dbms_scheduler.service_(p_service text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    s text;
BEGIN
    IF p_service IS NULL THEN
        RETURN NULL;
    END IF;
    SELECT name INTO s FROM all_services
     WHERE upper(name) = upper(btrim(p_service))
     ORDER BY name = btrim(p_service) DESC
     LIMIT 1;
    IF s IS NULL THEN
        RAISE EXCEPTION '%', format('ORA-44304: service %s does not exist', p_service);
    END IF;
    RETURN s;
END $$;

CREATE PROCEDURE dbms_scheduler.create_job_class(
    job_class_name          text DEFAULT NULL,
    resource_consumer_group text DEFAULT NULL,
    service                 text DEFAULT NULL,
    logging_level           numeric DEFAULT 64,
    log_history             numeric DEFAULT NULL,
    comments                text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    n text;
BEGIN
    n := dbms_scheduler.sys_name_(create_job_class.job_class_name, 'JOB CLASS');
    PERFORM dbms_scheduler.check_new_('SYS', n);
    INSERT INTO all_scheduler_job_classes (owner, job_class_name, resource_consumer_group, service,
                                           logging_level, log_history, comments)
    VALUES ('SYS', n,
            dbms_scheduler.consumer_group_(create_job_class.resource_consumer_group),
            dbms_scheduler.service_(create_job_class.service),
            dbms_scheduler.logging_level_name_(coalesce(create_job_class.logging_level, 64)::text),
            create_job_class.log_history, create_job_class.comments);
END $$;

-- A class that jobs use is kept unless FORCE: then those jobs are disabled and
-- moved to DEFAULT_JOB_CLASS.
CREATE PROCEDURE dbms_scheduler.drop_job_class(
    job_class_name text DEFAULT NULL,
    force          boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    n    text;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_job_class.job_class_name) LOOP
        n := dbms_scheduler.sys_name_(item, 'JOB CLASS');
        PERFORM dbms_scheduler.need_('SYS', n, 'JOB CLASS');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs WHERE job_class = n) THEN
            IF NOT coalesce(drop_job_class.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "SYS.%s" because other objects depend on it', n);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED', job_class = 'DEFAULT_JOB_CLASS'
             WHERE job_class = n;
        END IF;
        DELETE FROM all_scheduler_job_classes WHERE owner = 'SYS' AND job_class_name = n;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.job_class_attr_(p_owner text, p_name text, p_attr text,
                                                v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
BEGIN
    CASE p_attr
    WHEN 'RESOURCE_CONSUMER_GROUP' THEN
        UPDATE all_scheduler_job_classes SET resource_consumer_group = dbms_scheduler.consumer_group_(t)
         WHERE owner = p_owner AND job_class_name = p_name;
    WHEN 'SERVICE' THEN
        UPDATE all_scheduler_job_classes SET service = dbms_scheduler.service_(t)
         WHERE owner = p_owner AND job_class_name = p_name;
    END CASE;
END $$;
