-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 00_core: a clean start (everything is dropped and made again on each load),
-- the helpers every area uses (name rules, lists, messages, the registry of
-- scheduler object kinds and their attributes, value conversion) and the
-- general dictionary: DUAL, V$INSTANCE, ALL_USERS, ALL_OBJECTS, ALL_PROCEDURES,
-- ALL_ARGUMENTS and ALL_QUEUES.
--
-- Dictionary tables live in the public schema under the real views' names,
-- with the real column names (lower case); booleans are 'TRUE'/'FALSE' text as
-- in the real views. The procedures live in the schema dbms_scheduler, so
-- that CALL DBMS_SCHEDULER.CREATE_JOB(...) finds dbms_scheduler.create_job.
-- Its internal helpers and hidden tables end in an underscore (canon, the
-- name helper every procedure uses, does not).

SET client_min_messages = warning;

DROP SCHEMA IF EXISTS dbms_scheduler CASCADE;
DROP SCHEMA IF EXISTS public CASCADE;
CREATE SCHEMA public;
CREATE SCHEMA dbms_scheduler;

------------------------------------------------------------------------------
-- General dictionary
------------------------------------------------------------------------------

CREATE TABLE dual (dummy varchar(1));
INSERT INTO dual VALUES ('X');

CREATE TABLE v$instance (
    instance_number numeric,
    instance_name   varchar,
    host_name       varchar,
    version         varchar,
    startup_time    timestamptz,
    status          varchar,
    database_status varchar
);
INSERT INTO v$instance
VALUES (1, current_database(), 'localhost', '11.2.0.4.0', now(), 'OPEN', 'ACTIVE');

CREATE TABLE all_users (
    username varchar PRIMARY KEY,
    user_id  numeric NOT NULL,
    created  timestamptz NOT NULL
);
-- The configured user (current_user while the schema loads) stands for DEMO.
INSERT INTO all_users (username, user_id, created)
SELECT u.username, u.user_id, timestamptz '2013-08-24 11:37:40' + u.user_id * interval '1 hour'
  FROM (VALUES ('SYS', 0), ('SYSTEM', 5), ('SCOTT', 83), ('HR', 84), ('APP', 90)) AS u(username, user_id)
UNION ALL
SELECT current_user::text, 91, timestamptz '2024-03-01 09:00:00'
 WHERE current_user::text NOT IN ('SYS', 'SYSTEM', 'SCOTT', 'HR', 'APP');

CREATE TABLE all_objects (
    owner          varchar NOT NULL,
    object_name    varchar NOT NULL,
    subobject_name varchar,
    object_id      numeric NOT NULL,
    object_type    varchar NOT NULL,
    created        timestamptz,
    last_ddl_time  timestamptz,
    status         varchar,
    temporary      varchar DEFAULT 'N',
    generated      varchar DEFAULT 'N',
    secondary      varchar DEFAULT 'N'
);

CREATE TABLE all_procedures (
    owner          varchar NOT NULL,
    object_name    varchar NOT NULL,
    procedure_name varchar,
    object_id      numeric,
    subprogram_id  numeric,
    overload       varchar,
    object_type    varchar,
    aggregate      varchar DEFAULT 'NO',
    pipelined      varchar DEFAULT 'NO',
    parallel       varchar DEFAULT 'NO',
    interface      varchar DEFAULT 'NO',
    deterministic  varchar DEFAULT 'NO',
    authid         varchar DEFAULT 'DEFINER'
);

CREATE TABLE all_arguments (
    owner         varchar NOT NULL,
    object_name   varchar NOT NULL,
    package_name  varchar,
    object_id     numeric,
    overload      varchar,
    subprogram_id numeric,
    argument_name varchar,
    position      numeric,
    sequence      numeric,
    data_level    numeric DEFAULT 0,
    data_type     varchar,
    defaulted     varchar DEFAULT 'N',
    default_value varchar,
    in_out        varchar
);

-- Stored procedures for the program editor's procedure picker.
WITH procs(owner, object_name, object_id) AS (
    VALUES (current_user::text, 'LOAD_SALES', 74001),
           (current_user::text, 'PURGE_LOG', 74002),
           (current_user::text, 'NIGHTLY_BATCH', 74003),
           ('HR', 'ADD_JOB_HISTORY', 73501)
), obj AS (
    INSERT INTO all_objects (owner, object_name, object_id, object_type, created, last_ddl_time, status)
    SELECT owner, object_name, object_id, 'PROCEDURE',
           timestamptz '2024-03-01 10:00:00', timestamptz '2024-03-01 10:00:00', 'VALID'
      FROM procs
)
INSERT INTO all_procedures (owner, object_name, procedure_name, object_id, subprogram_id, object_type)
SELECT owner, object_name, NULL, object_id, 1, 'PROCEDURE' FROM procs;

INSERT INTO all_arguments (owner, object_name, package_name, object_id, subprogram_id,
                           argument_name, position, sequence, data_type, defaulted, default_value, in_out)
VALUES (current_user::text, 'LOAD_SALES', NULL, 74001, 1, 'P_REGION', 1, 1, 'VARCHAR2', 'N', NULL, 'IN'),
       (current_user, 'LOAD_SALES', NULL, 74001, 1, 'P_DAYS', 2, 2, 'NUMBER', 'N', NULL, 'IN'),
       (current_user, 'PURGE_LOG', NULL, 74002, 1, 'P_KEEP_DAYS', 1, 1, 'NUMBER', 'Y', '30', 'IN'),
       ('HR', 'ADD_JOB_HISTORY', NULL, 73501, 1, 'P_EMP_ID', 1, 1, 'NUMBER', 'N', NULL, 'IN'),
       ('HR', 'ADD_JOB_HISTORY', NULL, 73501, 1, 'P_START_DATE', 2, 2, 'DATE', 'N', NULL, 'IN'),
       ('HR', 'ADD_JOB_HISTORY', NULL, 73501, 1, 'P_END_DATE', 3, 3, 'DATE', 'N', NULL, 'IN'),
       ('HR', 'ADD_JOB_HISTORY', NULL, 73501, 1, 'P_JOB_ID', 4, 4, 'VARCHAR2', 'N', NULL, 'IN'),
       ('HR', 'ADD_JOB_HISTORY', NULL, 73501, 1, 'P_DEPARTMENT_ID', 5, 5, 'NUMBER', 'N', NULL, 'IN');

-- Queues for event-based schedules, jobs and chain steps.
CREATE TABLE all_queues (
    owner           varchar NOT NULL,
    name            varchar NOT NULL,
    queue_table     varchar NOT NULL,
    qid             numeric,
    queue_type      varchar,
    max_retries     numeric,
    retry_delay     numeric,
    enqueue_enabled varchar,
    dequeue_enabled varchar,
    retention       varchar,
    user_comment    varchar,
    network_name    varchar,
    PRIMARY KEY (owner, name)
);
INSERT INTO all_queues (owner, name, queue_table, qid, queue_type, max_retries, retry_delay,
                        enqueue_enabled, dequeue_enabled, retention, user_comment)
VALUES (current_user::text, 'ORDERS_Q', 'ORDERS_QT', 75101, 'NORMAL_QUEUE', 5, 0, 'YES', 'YES', '0', 'Incoming orders'),
       (current_user, 'EVENTS_Q', 'EVENTS_QT', 75102, 'NORMAL_QUEUE', 5, 0, 'YES', 'YES', '0', 'Application events'),
       ('SYS', 'SCHEDULER$_EVENT_QUEUE', 'SCHEDULER$_EVENT_QTAB', 8761, 'NORMAL_QUEUE', 5, 0, 'YES', 'YES', '3600', NULL);

------------------------------------------------------------------------------
-- Registry of scheduler object kinds and of their settable attributes.
-- Each area file registers its kinds and attributes; the generic procedures
-- (90_common: enable, disable, set_attribute, set_attribute_null) use it.
------------------------------------------------------------------------------

CREATE TABLE dbms_scheduler.object_kinds_ (
    kind         text PRIMARY KEY,          -- JOB, PROGRAM, JOB CLASS, ...
    label        text NOT NULL,             -- word used in messages: job, job class, ...
    table_name   text NOT NULL,             -- dictionary table (owner column: owner)
    name_column  text NOT NULL,
    sys_only     boolean NOT NULL DEFAULT false,  -- always lives in SYS
    search_order integer NOT NULL,
    enable_proc  text,   -- procedure (owner, name, enable boolean, force boolean); NULL: cannot be enabled
    attr_proc    text    -- procedure (owner, name, attribute, value attr_value_, value2 text) for 'special' attributes
);

CREATE TABLE dbms_scheduler.attributes_ (
    kind        text NOT NULL REFERENCES dbms_scheduler.object_kinds_,
    attribute   text NOT NULL,   -- upper case
    column_name text,            -- dictionary column, for the plain conversions
    conv        text NOT NULL CHECK (conv IN ('text', 'upper', 'bool', 'ts', 'num', 'loglevel', 'special')),
    PRIMARY KEY (kind, attribute)
);

-- A value handed to set_attribute, whichever overload took it.
CREATE TYPE dbms_scheduler.attr_value_ AS (
    src text,          -- VARCHAR2, BOOLEAN, TIMESTAMP, NUMBER or NULL (set_attribute_null)
    t   text,
    b   boolean,
    ts  timestamptz,
    n   numeric
);

------------------------------------------------------------------------------
-- Names
------------------------------------------------------------------------------

-- '"DEMO"."JOB1"' for messages.
CREATE FUNCTION dbms_scheduler.qname_(p_owner text, p_name text) RETURNS text
LANGUAGE sql IMMUTABLE AS $$ SELECT format('"%s"."%s"', p_owner, p_name) $$;

CREATE FUNCTION dbms_scheduler.invalid_name_(p_name text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION '%', format('ORA-27452: %s is an invalid name for a database object.',
        CASE WHEN p_name IS NULL THEN '""'
             WHEN left(btrim(p_name), 1) = '"' THEN btrim(p_name)
             ELSE '"' || p_name || '"' END);
END $$;

-- Splits P_TEXT on the P_SEP characters outside double quotes.
CREATE FUNCTION dbms_scheduler.split_unquoted_(p_text text, p_sep text) RETURNS text[]
LANGUAGE plpgsql AS $$
DECLARE
    parts text[] := '{}';
    cur   text := '';
    inq   boolean := false;
    ch    text;
    i     integer;
BEGIN
    IF p_text IS NULL OR btrim(p_text) = '' THEN
        PERFORM dbms_scheduler.invalid_name_(p_text);
    END IF;
    FOR i IN 1 .. length(p_text) LOOP
        ch := substr(p_text, i, 1);
        IF ch = '"' THEN
            inq := NOT inq;
        END IF;
        IF ch = p_sep AND NOT inq THEN
            parts := parts || cur;
            cur := '';
        ELSE
            cur := cur || ch;
        END IF;
    END LOOP;
    RETURN parts || cur;
END $$;

-- Splits NAME or SCHEMA.NAME on the dot outside double quotes. A quoted part
-- keeps its case (quotes removed), an unquoted one must be a plain identifier
-- and is upper-cased; a part with an unclosed quote is neither. OWNER is NULL
-- when no schema was given.
CREATE FUNCTION dbms_scheduler.split_name_(p_name text, OUT owner text, OUT obj text)
LANGUAGE plpgsql AS $$
DECLARE
    parts text[] := dbms_scheduler.split_unquoted_(p_name, '.');
    res   text[] := '{}';
    p     text;
BEGIN
    IF cardinality(parts) > 2 THEN
        PERFORM dbms_scheduler.invalid_name_(p_name);
    END IF;
    FOREACH p IN ARRAY parts LOOP
        p := btrim(p, E' \t\r\n');
        IF length(p) >= 2 AND left(p, 1) = '"' AND right(p, 1) = '"' THEN
            p := substr(p, 2, length(p) - 2);
            IF p = '' OR strpos(p, '"') > 0 THEN
                PERFORM dbms_scheduler.invalid_name_(p_name);
            END IF;
            res := res || p;
        ELSIF p ~ '^[[:alpha:]][[:alnum:]_$#]*$' THEN
            res := res || upper(p);
        ELSE
            PERFORM dbms_scheduler.invalid_name_(p_name);
        END IF;
    END LOOP;
    IF cardinality(res) = 2 THEN
        owner := res[1];
        obj := res[2];
    ELSE
        owner := NULL;
        obj := res[1];
    END IF;
END $$;

-- The helper every procedure uses: owner defaults to P_DEFAULT_OWNER, else to
-- the calling user (current_user, that is DEMO).
CREATE FUNCTION dbms_scheduler.canon(name text, default_owner text DEFAULT NULL,
                                     OUT owner text, OUT obj text)
LANGUAGE plpgsql AS $$
DECLARE
    s record;
BEGIN
    s := dbms_scheduler.split_name_(name);
    owner := coalesce(s.owner, default_owner, current_user::text);
    obj := s.obj;
END $$;

-- A name that takes no schema (steps, rules, agents, consumer groups, ...).
CREATE FUNCTION dbms_scheduler.simple_name_(p_name text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    s record;
BEGIN
    s := dbms_scheduler.split_name_(p_name);
    IF s.owner IS NOT NULL THEN
        PERFORM dbms_scheduler.invalid_name_(p_name);
    END IF;
    RETURN s.obj;
END $$;

-- Splits a comma-separated list on the commas outside double quotes.
CREATE FUNCTION dbms_scheduler.split_list_(p_list text) RETURNS SETOF text
LANGUAGE plpgsql AS $$
DECLARE
    p text;
BEGIN
    FOREACH p IN ARRAY dbms_scheduler.split_unquoted_(p_list, ',') LOOP
        IF btrim(p) = '' THEN
            PERFORM dbms_scheduler.invalid_name_(p_list);
        END IF;
        RETURN NEXT btrim(p);
    END LOOP;
END $$;

-- Objects that must live in SYS (job classes, windows, window groups): the
-- name may carry no schema or SYS.
CREATE FUNCTION dbms_scheduler.sys_name_(p_name text, p_label text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    c record;
BEGIN
    c := dbms_scheduler.canon(p_name, 'SYS');
    IF c.owner <> 'SYS' THEN
        RAISE EXCEPTION '%', format('ORA-27455: Only "SYS" is a valid schema for a %s.', p_label);
    END IF;
    RETURN c.obj;
END $$;

------------------------------------------------------------------------------
-- Messages
------------------------------------------------------------------------------

CREATE FUNCTION dbms_scheduler.not_null_(p_value anyelement, p_param text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    IF p_value IS NULL THEN
        RAISE EXCEPTION '%', format('ORA-27451: %s cannot be NULL', upper(p_param));
    END IF;
END $$;

CREATE FUNCTION dbms_scheduler.invalid_value_(p_value text, p_attr text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION '%', format('ORA-27465: invalid value %s for attribute %s',
                                coalesce(p_value, 'NULL'), upper(p_attr));
END $$;

-- Parameters that no overload of the real procedure takes together.
CREATE FUNCTION dbms_scheduler.inconsistent_(p_proc text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION '%', format('ORA-27361: scheduler API invoked with illegal or inconsistent arguments (%s)', upper(p_proc));
END $$;

------------------------------------------------------------------------------
-- Objects by owner and name (one namespace per schema, as on the server)
------------------------------------------------------------------------------

-- The kind of the object OWNER.NAME, or NULL. With P_SYS_ONLY only the kinds
-- that live in SYS are searched.
CREATE FUNCTION dbms_scheduler.find_object_(p_owner text, p_name text, p_sys_only boolean DEFAULT false)
RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    k     record;
    found boolean;
BEGIN
    FOR k IN SELECT * FROM dbms_scheduler.object_kinds_
              WHERE NOT p_sys_only OR sys_only
              ORDER BY search_order LOOP
        EXECUTE format('SELECT EXISTS (SELECT 1 FROM %I WHERE owner = $1 AND %I = $2)',
                       k.table_name, k.name_column)
           INTO found USING p_owner, p_name;
        IF found THEN
            RETURN k.kind;
        END IF;
    END LOOP;
    RETURN NULL;
END $$;

-- Resolves a name the way set_attribute and enable do: the caller's schema
-- first, then (for a name without schema) the objects that live in SYS.
CREATE FUNCTION dbms_scheduler.resolve_(p_name text, OUT kind text, OUT owner text, OUT obj text)
LANGUAGE plpgsql AS $$
DECLARE
    s record;
BEGIN
    s := dbms_scheduler.split_name_(p_name);
    owner := coalesce(s.owner, current_user::text);
    obj := s.obj;
    kind := dbms_scheduler.find_object_(owner, obj);
    IF kind IS NULL AND s.owner IS NULL THEN
        kind := dbms_scheduler.find_object_('SYS', obj, true);
        IF kind IS NOT NULL THEN
            owner := 'SYS';
        END IF;
    END IF;
    IF kind IS NULL THEN
        RAISE EXCEPTION '%', format('ORA-27476: %s does not exist', dbms_scheduler.qname_(owner, obj));
    END IF;
END $$;

-- Checks that a new object OWNER.NAME may be created.
CREATE FUNCTION dbms_scheduler.check_new_(p_owner text, p_name text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM all_users WHERE username = p_owner) THEN
        RAISE EXCEPTION '%', format('ORA-01435: user does not exist');
    END IF;
    IF dbms_scheduler.find_object_(p_owner, p_name) IS NOT NULL THEN
        RAISE EXCEPTION '%', format('ORA-27477: %s already exists', dbms_scheduler.qname_(p_owner, p_name));
    END IF;
END $$;

-- Checks that OWNER.NAME exists and is of kind P_KIND.
CREATE FUNCTION dbms_scheduler.need_(p_owner text, p_name text, p_kind text) RETURNS void
LANGUAGE plpgsql AS $$
DECLARE
    k     record;
    found boolean;
    other text;
BEGIN
    SELECT * INTO k FROM dbms_scheduler.object_kinds_ WHERE kind = p_kind;
    EXECUTE format('SELECT EXISTS (SELECT 1 FROM %I WHERE owner = $1 AND %I = $2)', k.table_name, k.name_column)
       INTO found USING p_owner, p_name;
    IF found THEN
        RETURN;
    END IF;
    other := dbms_scheduler.find_object_(p_owner, p_name);
    IF other IS NOT NULL THEN
        RAISE EXCEPTION '%', format('ORA-27475: %s must be a %s', dbms_scheduler.qname_(p_owner, p_name), k.label);
    END IF;
    RAISE EXCEPTION '%', format('ORA-27476: %s does not exist', dbms_scheduler.qname_(p_owner, p_name));
END $$;

-- Parses a queue specification 'queue[, agent]' where queue is QUEUE,
-- SCHEMA.QUEUE or "SCHEMA"."QUEUE"; the queue must exist in ALL_QUEUES.
CREATE FUNCTION dbms_scheduler.queue_spec_(p_spec text, OUT q_owner text, OUT q_name text, OUT agent text)
LANGUAGE plpgsql AS $$
DECLARE
    items text[];
    c     record;
BEGIN
    PERFORM dbms_scheduler.not_null_(p_spec, 'queue_spec');
    items := ARRAY(SELECT dbms_scheduler.split_list_(p_spec));
    IF cardinality(items) > 2 THEN
        PERFORM dbms_scheduler.invalid_value_(p_spec, 'queue_spec');
    END IF;
    c := dbms_scheduler.canon(items[1]);
    q_owner := c.owner;
    q_name := c.obj;
    IF NOT EXISTS (SELECT 1 FROM all_queues WHERE owner = q_owner AND name = q_name) THEN
        RAISE EXCEPTION '%', format('ORA-24010: QUEUE %s.%s does not exist', q_owner, q_name);
    END IF;
    IF cardinality(items) = 2 THEN
        agent := dbms_scheduler.simple_name_(items[2]);
    END IF;
END $$;

------------------------------------------------------------------------------
-- Values: the logging level constants and set_attribute's conversions
------------------------------------------------------------------------------

-- 32/64/128/256 (DBMS_SCHEDULER.LOGGING_OFF/RUNS/FAILED_RUNS/FULL) or the
-- names (OFF, RUNS, FAILED RUNS, FULL, also LOGGING_...) to the name that the
-- views show.
CREATE FUNCTION dbms_scheduler.logging_level_name_(p_value text, p_attr text DEFAULT 'LOGGING_LEVEL') RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    v text := upper(btrim(p_value));
BEGIN
    IF v IS NULL THEN
        RETURN NULL;
    END IF;
    v := regexp_replace(v, '^LOGGING_', '');
    v := replace(v, '_', ' ');
    IF v IN ('32', 'OFF') THEN
        RETURN 'OFF';
    ELSIF v IN ('64', 'RUNS') THEN
        RETURN 'RUNS';
    ELSIF v IN ('128', 'FAILED RUNS') THEN
        RETURN 'FAILED RUNS';
    ELSIF v IN ('256', 'FULL') THEN
        RETURN 'FULL';
    END IF;
    PERFORM dbms_scheduler.invalid_value_(p_value, p_attr);
    RETURN NULL;
END $$;

CREATE FUNCTION dbms_scheduler.val_text_(v dbms_scheduler.attr_value_) RETURNS text
LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE v.src
        WHEN 'VARCHAR2' THEN v.t
        WHEN 'NUMBER' THEN v.n::text
        WHEN 'BOOLEAN' THEN CASE WHEN v.b THEN 'TRUE' WHEN NOT v.b THEN 'FALSE' END
        WHEN 'TIMESTAMP' THEN v.ts::text
    END
$$;

CREATE FUNCTION dbms_scheduler.val_bool_(v dbms_scheduler.attr_value_, p_attr text) RETURNS text
LANGUAGE plpgsql AS $$
BEGIN
    IF v.src = 'BOOLEAN' OR v.src = 'NULL' THEN
        RETURN CASE WHEN v.b THEN 'TRUE' WHEN NOT v.b THEN 'FALSE' END;
    ELSIF v.src = 'VARCHAR2' AND (v.t IS NULL OR upper(btrim(v.t)) IN ('TRUE', 'FALSE')) THEN
        RETURN upper(btrim(v.t));
    END IF;
    PERFORM dbms_scheduler.invalid_value_(dbms_scheduler.val_text_(v), p_attr);
    RETURN NULL;
END $$;

CREATE FUNCTION dbms_scheduler.val_ts_(v dbms_scheduler.attr_value_, p_attr text) RETURNS timestamptz
LANGUAGE plpgsql AS $$
BEGIN
    IF v.src IN ('TIMESTAMP', 'NULL') THEN
        RETURN v.ts;
    ELSIF v.src = 'VARCHAR2' THEN
        BEGIN
            RETURN v.t::timestamptz;
        EXCEPTION WHEN others THEN
            NULL;
        END;
    END IF;
    PERFORM dbms_scheduler.invalid_value_(dbms_scheduler.val_text_(v), p_attr);
    RETURN NULL;
END $$;

CREATE FUNCTION dbms_scheduler.val_num_(v dbms_scheduler.attr_value_, p_attr text) RETURNS numeric
LANGUAGE plpgsql AS $$
BEGIN
    IF v.src IN ('NUMBER', 'NULL') THEN
        RETURN v.n;
    ELSIF v.src = 'VARCHAR2' THEN
        BEGIN
            RETURN btrim(v.t)::numeric;
        EXCEPTION WHEN others THEN
            NULL;
        END;
    END IF;
    PERFORM dbms_scheduler.invalid_value_(dbms_scheduler.val_text_(v), p_attr);
    RETURN NULL;
END $$;

-- UPDATE <kind's table> SET <column> = value WHERE owner = ... AND <name> = ...
CREATE FUNCTION dbms_scheduler.set_column_(p_kind text, p_owner text, p_name text, p_column text, p_value anyelement)
RETURNS void
LANGUAGE plpgsql AS $$
DECLARE
    k record;
BEGIN
    SELECT * INTO k FROM dbms_scheduler.object_kinds_ WHERE kind = p_kind;
    EXECUTE format('UPDATE %I SET %I = $1 WHERE owner = $2 AND %I = $3', k.table_name, p_column, k.name_column)
      USING p_value, p_owner, p_name;
END $$;
