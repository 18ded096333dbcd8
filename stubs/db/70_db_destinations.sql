-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 70_db_destinations: ALL_SCHEDULER_EXTERNAL_DESTS (the registered agents,
-- seeded), ALL_SCHEDULER_DB_DESTS, CREATE_DATABASE_DESTINATION,
-- DROP_DATABASE_DESTINATION, enabling a destination and the destination
-- attributes of SET_ATTRIBUTE.

CREATE TABLE all_scheduler_external_dests (
    destination_name varchar PRIMARY KEY,
    hostname         varchar,
    port             numeric,
    ip_address       varchar,
    enabled          varchar NOT NULL DEFAULT 'TRUE',
    comments         varchar
);
INSERT INTO all_scheduler_external_dests (destination_name, hostname, port, ip_address, enabled, comments)
VALUES ('AGENT_HOST1', 'agent-host1.example.com', 1500, '127.0.0.11', 'TRUE', 'Scheduler agent on host 1'),
       ('AGENT_HOST2', 'agent-host2.example.com', 1500, '127.0.0.12', 'TRUE', 'Scheduler agent on host 2'),
       ('AGENT_HOST3', 'agent-host3.example.com', 1501, '127.0.0.13', 'FALSE', 'Scheduler agent on host 3 (retired)');

CREATE TABLE all_scheduler_db_dests (
    owner            varchar NOT NULL,
    destination_name varchar NOT NULL,
    connect_info     varchar,
    agent            varchar,
    enabled          varchar NOT NULL DEFAULT 'TRUE',
    refs_enabled     varchar NOT NULL DEFAULT 'TRUE',
    comments         varchar,
    PRIMARY KEY (owner, destination_name)
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('DESTINATION', 'destination', 'all_scheduler_db_dests', 'destination_name', false, 60, 'db_dest_enable_', 'db_dest_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('DESTINATION', 'CONNECT_INFO', 'connect_info', 'special'),
       ('DESTINATION', 'AGENT', 'agent', 'special'),
       ('DESTINATION', 'COMMENTS', 'comments', 'text');

-- An agent: a destination of ALL_SCHEDULER_EXTERNAL_DESTS.
CREATE FUNCTION dbms_scheduler.agent_(p_agent text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    a text;
BEGIN
    PERFORM dbms_scheduler.not_null_(p_agent, 'agent');
    a := dbms_scheduler.sys_name_(p_agent, 'destination');
    IF NOT EXISTS (SELECT 1 FROM all_scheduler_external_dests WHERE destination_name = a) THEN
        RAISE EXCEPTION '%', format('ORA-27476: %s does not exist', dbms_scheduler.qname_('SYS', a));
    END IF;
    RETURN a;
END $$;

CREATE PROCEDURE dbms_scheduler.create_database_destination(
    destination_name text DEFAULT NULL,
    agent            text DEFAULT NULL,
    tns_name         text DEFAULT NULL,
    comments         text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    a text;
BEGIN
    c := dbms_scheduler.canon(create_database_destination.destination_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    a := dbms_scheduler.agent_(create_database_destination.agent);
    PERFORM dbms_scheduler.not_null_(create_database_destination.tns_name, 'tns_name');
    INSERT INTO all_scheduler_db_dests (owner, destination_name, connect_info, agent, enabled, refs_enabled, comments)
    VALUES (c.owner, c.obj, create_database_destination.tns_name, a, 'TRUE', 'TRUE',
            create_database_destination.comments);
END $$;

CREATE PROCEDURE dbms_scheduler.drop_database_destination(
    destination_name text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_database_destination.destination_name) LOOP
        c := dbms_scheduler.canon(item);
        PERFORM dbms_scheduler.need_(c.owner, c.obj, 'DESTINATION');
        DELETE FROM all_scheduler_db_dests WHERE owner = c.owner AND destination_name = c.obj;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.db_dest_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_db_dests SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END
     WHERE owner = p_owner AND destination_name = p_name;
END $$;

CREATE PROCEDURE dbms_scheduler.db_dest_attr_(p_owner text, p_name text, p_attr text,
                                              v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
BEGIN
    CASE p_attr
    WHEN 'CONNECT_INFO' THEN
        PERFORM dbms_scheduler.not_null_(t, 'connect_info');
        UPDATE all_scheduler_db_dests SET connect_info = t WHERE owner = p_owner AND destination_name = p_name;
    WHEN 'AGENT' THEN
        UPDATE all_scheduler_db_dests SET agent = dbms_scheduler.agent_(t)
         WHERE owner = p_owner AND destination_name = p_name;
    END CASE;
END $$;
