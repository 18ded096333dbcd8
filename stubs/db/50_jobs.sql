-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 50_jobs: ALL_SCHEDULER_JOBS, CREATE_JOB (one procedure taking the
-- parameters of all the server's overloads), DROP_JOB, enabling a job and the
-- job attributes of SET_ATTRIBUTE. Jobs never run here: STATE is DISABLED or
-- SCHEDULED and the run counters stay 0.

CREATE TABLE all_scheduler_jobs (
    owner                 varchar NOT NULL,
    job_name              varchar NOT NULL,
    job_subname           varchar,
    job_style             varchar NOT NULL DEFAULT 'REGULAR',
    job_creator           varchar,
    client_id             varchar,
    global_uid            varchar,
    program_owner         varchar,
    program_name          varchar,
    job_type              varchar,
    job_action            varchar,
    number_of_arguments   numeric,
    schedule_owner        varchar,
    schedule_name         varchar,
    schedule_type         varchar,   -- IMMEDIATE, ONCE, CALENDAR, EVENT, NAMED, WINDOW, WINDOW_GROUP
    start_date            timestamptz,
    repeat_interval       varchar,
    event_queue_owner     varchar,
    event_queue_name      varchar,
    event_queue_agent     varchar,
    event_condition       varchar,
    event_rule            varchar,
    file_watcher_owner    varchar,
    file_watcher_name     varchar,
    end_date              timestamptz,
    job_class             varchar,
    enabled               varchar NOT NULL DEFAULT 'FALSE',
    auto_drop             varchar NOT NULL DEFAULT 'TRUE',
    restartable           varchar NOT NULL DEFAULT 'FALSE',
    state                 varchar NOT NULL DEFAULT 'DISABLED',
    job_priority          numeric DEFAULT 3,
    run_count             numeric DEFAULT 0,
    max_runs              numeric,
    failure_count         numeric DEFAULT 0,
    max_failures          numeric,
    retry_count           numeric DEFAULT 0,
    last_start_date       timestamptz,
    last_run_duration     interval,
    next_run_date         timestamptz,
    schedule_limit        interval,
    max_run_duration      interval,
    logging_level         varchar DEFAULT 'OFF',
    stop_on_window_close  varchar DEFAULT 'FALSE',
    instance_stickiness   varchar DEFAULT 'TRUE',
    raise_events          varchar,
    system                varchar DEFAULT 'FALSE',
    job_weight            numeric DEFAULT 1,
    nls_env               varchar,
    source                varchar,
    number_of_destinations numeric DEFAULT 1,
    destination_owner     varchar,
    destination           varchar,
    credential_owner      varchar,
    credential_name       varchar,
    instance_id           numeric,
    deferred_drop         varchar DEFAULT 'FALSE',
    allow_runs_in_restricted_mode varchar DEFAULT 'FALSE',
    comments              varchar,
    flags                 numeric,
    PRIMARY KEY (owner, job_name)
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('JOB', 'job', 'all_scheduler_jobs', 'job_name', false, 10, 'job_enable_', 'job_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('JOB', 'JOB_TYPE', 'job_type', 'special'),
       ('JOB', 'JOB_ACTION', 'job_action', 'special'),
       ('JOB', 'NUMBER_OF_ARGUMENTS', 'number_of_arguments', 'num'),
       ('JOB', 'PROGRAM_NAME', 'program_name', 'special'),
       ('JOB', 'SCHEDULE_NAME', 'schedule_name', 'special'),
       ('JOB', 'START_DATE', 'start_date', 'special'),
       ('JOB', 'REPEAT_INTERVAL', 'repeat_interval', 'special'),
       ('JOB', 'END_DATE', 'end_date', 'special'),
       ('JOB', 'EVENT_SPEC', NULL, 'special'),
       ('JOB', 'JOB_CLASS', 'job_class', 'special'),
       ('JOB', 'COMMENTS', 'comments', 'text'),
       ('JOB', 'AUTO_DROP', 'auto_drop', 'bool'),
       ('JOB', 'RESTARTABLE', 'restartable', 'bool'),
       ('JOB', 'JOB_PRIORITY', 'job_priority', 'num'),
       ('JOB', 'LOGGING_LEVEL', 'logging_level', 'loglevel'),
       ('JOB', 'JOB_STYLE', 'job_style', 'special'),
       ('JOB', 'CREDENTIAL_NAME', 'credential_name', 'special'),
       ('JOB', 'DESTINATION_NAME', 'destination', 'special'),
       ('JOB', 'DESTINATION', 'destination', 'special'),
       ('JOB', 'MAX_RUNS', 'max_runs', 'num'),
       ('JOB', 'MAX_FAILURES', 'max_failures', 'num'),
       ('JOB', 'STOP_ON_WINDOW_CLOSE', 'stop_on_window_close', 'bool'),
       ('JOB', 'INSTANCE_STICKINESS', 'instance_stickiness', 'bool'),
       ('JOB', 'JOB_WEIGHT', 'job_weight', 'num'),
       ('JOB', 'INSTANCE_ID', 'instance_id', 'num'),
       ('JOB', 'ALLOW_RUNS_IN_RESTRICTED_MODE', 'allow_runs_in_restricted_mode', 'bool');

-- PLSQL_BLOCK, STORED_PROCEDURE, EXECUTABLE or CHAIN, in any case.
CREATE FUNCTION dbms_scheduler.job_type_(p_type text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    t text := upper(btrim(p_type));
BEGIN
    PERFORM dbms_scheduler.not_null_(p_type, 'job_type');
    IF t NOT IN ('PLSQL_BLOCK', 'STORED_PROCEDURE', 'EXECUTABLE', 'CHAIN') THEN
        PERFORM dbms_scheduler.invalid_value_(p_type, 'JOB_TYPE');
    END IF;
    RETURN t;
END $$;

-- REGULAR or LIGHTWEIGHT, in any case.
CREATE FUNCTION dbms_scheduler.job_style_(p_style text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    t text := upper(btrim(coalesce(p_style, 'REGULAR')));
BEGIN
    IF t NOT IN ('REGULAR', 'LIGHTWEIGHT') THEN
        PERFORM dbms_scheduler.invalid_value_(p_style, 'JOB_STYLE');
    END IF;
    RETURN t;
END $$;

-- The chain a CHAIN job runs: must exist; kept as "OWNER"."CHAIN".
CREATE FUNCTION dbms_scheduler.job_chain_(p_action text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    c record;
BEGIN
    PERFORM dbms_scheduler.not_null_(p_action, 'job_action');
    c := dbms_scheduler.canon(p_action);
    PERFORM dbms_scheduler.need_(c.owner, c.obj, 'CHAIN');
    RETURN dbms_scheduler.qname_(c.owner, c.obj);
END $$;

-- The named schedule of a job: a schedule, or a window or window group of SYS.
CREATE FUNCTION dbms_scheduler.job_schedule_(p_name text, OUT s_owner text, OUT s_name text, OUT s_type text)
LANGUAGE plpgsql AS $$
DECLARE
    s    record;
    kind text;
BEGIN
    s := dbms_scheduler.split_name_(p_name);
    s_owner := coalesce(s.owner, current_user::text);
    s_name := s.obj;
    IF EXISTS (SELECT 1 FROM all_scheduler_schedules WHERE owner = s_owner AND schedule_name = s_name) THEN
        s_type := 'NAMED';
        RETURN;
    END IF;
    IF coalesce(s.owner, 'SYS') = 'SYS' THEN
        kind := dbms_scheduler.find_object_('SYS', s_name, true);
        IF kind IN ('WINDOW', 'WINDOW GROUP') THEN
            s_owner := 'SYS';
            s_type := replace(kind, ' ', '_');
            RETURN;
        END IF;
    END IF;
    PERFORM dbms_scheduler.need_(s_owner, s_name, 'SCHEDULE');
END $$;

-- A job's destination: a database destination of the schema, or an external
-- destination (agent) of SYS.
CREATE FUNCTION dbms_scheduler.job_destination_(p_name text, OUT d_owner text, OUT d_name text)
LANGUAGE plpgsql AS $$
DECLARE
    s record;
BEGIN
    s := dbms_scheduler.split_name_(p_name);
    d_owner := coalesce(s.owner, current_user::text);
    d_name := s.obj;
    IF EXISTS (SELECT 1 FROM all_scheduler_db_dests WHERE owner = d_owner AND destination_name = d_name) THEN
        RETURN;
    END IF;
    IF coalesce(s.owner, 'SYS') = 'SYS'
       AND EXISTS (SELECT 1 FROM all_scheduler_external_dests WHERE destination_name = d_name) THEN
        d_owner := 'SYS';
        RETURN;
    END IF;
    PERFORM dbms_scheduler.need_(d_owner, d_name, 'DESTINATION');
END $$;

-- SCHEDULE_TYPE from a job's schedule columns.
CREATE FUNCTION dbms_scheduler.job_schedule_type_(p_owner text, p_name text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    j record;
BEGIN
    SELECT * INTO j FROM all_scheduler_jobs WHERE owner = p_owner AND job_name = p_name;
    IF j.schedule_name IS NOT NULL THEN
        RETURN coalesce(j.schedule_type, 'NAMED');
    ELSIF j.event_queue_name IS NOT NULL THEN
        RETURN 'EVENT';
    ELSIF j.repeat_interval IS NOT NULL THEN
        RETURN 'CALENDAR';
    ELSIF j.start_date IS NOT NULL THEN
        RETURN 'ONCE';
    END IF;
    RETURN 'IMMEDIATE';
END $$;

CREATE PROCEDURE dbms_scheduler.create_job(
    job_name            text DEFAULT NULL,
    job_type            text DEFAULT NULL,
    job_action          text DEFAULT NULL,
    number_of_arguments integer DEFAULT 0,
    start_date          timestamptz DEFAULT NULL,
    repeat_interval     text DEFAULT NULL,
    end_date            timestamptz DEFAULT NULL,
    job_class           text DEFAULT 'DEFAULT_JOB_CLASS',
    enabled             boolean DEFAULT false,
    auto_drop           boolean DEFAULT true,
    comments            text DEFAULT NULL,
    credential_name     text DEFAULT NULL,
    destination_name    text DEFAULT NULL,
    program_name        text DEFAULT NULL,
    schedule_name       text DEFAULT NULL,
    event_condition     text DEFAULT NULL,
    queue_spec          text DEFAULT NULL,
    job_style           text DEFAULT 'REGULAR')
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c      record;
    r      record;
    v_powner  text;
    v_pname   text;
    v_sowner  text;
    v_sname   text;
    v_qowner  text;
    v_qname   text;
    v_qagent  text;
    v_crowner text;
    v_crname  text;
    v_downer  text;
    v_dname   text;
    v_type   text;
    v_action text;
    v_nargs  numeric;
    v_stype  text;
    v_class  text;
BEGIN
    c := dbms_scheduler.canon(create_job.job_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);

    -- What the job runs: a program, or an inline action.
    IF create_job.program_name IS NOT NULL THEN
        IF create_job.job_type IS NOT NULL OR create_job.job_action IS NOT NULL THEN
            PERFORM dbms_scheduler.inconsistent_('create_job');
        END IF;
        r := dbms_scheduler.canon(create_job.program_name);
        v_powner := r.owner;
        v_pname := r.obj;
        PERFORM dbms_scheduler.need_(v_powner, v_pname, 'PROGRAM');
        SELECT number_of_arguments INTO v_nargs FROM all_scheduler_programs
         WHERE owner = v_powner AND program_name = v_pname;
    ELSE
        v_type := dbms_scheduler.job_type_(create_job.job_type);
        PERFORM dbms_scheduler.not_null_(create_job.job_action, 'job_action');
        IF v_type = 'CHAIN' THEN
            v_action := dbms_scheduler.job_chain_(create_job.job_action);
        ELSE
            v_action := create_job.job_action;
        END IF;
        v_nargs := coalesce(create_job.number_of_arguments, 0);
        IF v_nargs < 0 THEN
            PERFORM dbms_scheduler.invalid_value_(v_nargs::text, 'NUMBER_OF_ARGUMENTS');
        END IF;
    END IF;

    -- When it runs: a named schedule, an event, or an inline schedule.
    IF create_job.schedule_name IS NOT NULL THEN
        IF create_job.start_date IS NOT NULL OR create_job.repeat_interval IS NOT NULL
           OR create_job.end_date IS NOT NULL OR create_job.event_condition IS NOT NULL
           OR create_job.queue_spec IS NOT NULL THEN
            PERFORM dbms_scheduler.inconsistent_('create_job');
        END IF;
        r := dbms_scheduler.job_schedule_(create_job.schedule_name);
        v_sowner := r.s_owner;
        v_sname := r.s_name;
        v_stype := r.s_type;
    ELSIF create_job.queue_spec IS NOT NULL OR create_job.event_condition IS NOT NULL THEN
        IF create_job.repeat_interval IS NOT NULL THEN
            PERFORM dbms_scheduler.inconsistent_('create_job');
        END IF;
        r := dbms_scheduler.queue_spec_(create_job.queue_spec);
        v_qowner := r.q_owner;
        v_qname := r.q_name;
        v_qagent := r.agent;
        v_stype := 'EVENT';
    ELSIF create_job.repeat_interval IS NOT NULL THEN
        v_stype := 'CALENDAR';
    ELSIF create_job.start_date IS NOT NULL THEN
        v_stype := 'ONCE';
    ELSE
        v_stype := 'IMMEDIATE';
    END IF;

    v_class := dbms_scheduler.sys_name_(coalesce(create_job.job_class, 'DEFAULT_JOB_CLASS'), 'JOB CLASS');
    PERFORM dbms_scheduler.need_('SYS', v_class, 'JOB CLASS');

    IF create_job.credential_name IS NOT NULL THEN
        r := dbms_scheduler.canon(create_job.credential_name);
        v_crowner := r.owner;
        v_crname := r.obj;
        PERFORM dbms_scheduler.need_(v_crowner, v_crname, 'CREDENTIAL');
    END IF;
    IF create_job.destination_name IS NOT NULL THEN
        r := dbms_scheduler.job_destination_(create_job.destination_name);
        v_downer := r.d_owner;
        v_dname := r.d_name;
    END IF;

    INSERT INTO all_scheduler_jobs (
        owner, job_name, job_style, job_creator, program_owner, program_name, job_type, job_action,
        number_of_arguments, schedule_owner, schedule_name, schedule_type, start_date, repeat_interval,
        event_queue_owner, event_queue_name, event_queue_agent, event_condition, end_date, job_class,
        enabled, auto_drop, state, comments, credential_owner, credential_name, destination_owner, destination)
    VALUES (
        c.owner, c.obj, dbms_scheduler.job_style_(create_job.job_style), current_user::text,
        v_powner, v_pname, v_type, v_action,
        v_nargs, v_sowner, v_sname, v_stype, create_job.start_date, create_job.repeat_interval,
        v_qowner, v_qname, v_qagent, create_job.event_condition, create_job.end_date, v_class,
        'FALSE', CASE WHEN coalesce(create_job.auto_drop, true) THEN 'TRUE' ELSE 'FALSE' END, 'DISABLED',
        create_job.comments, v_crowner, v_crname, v_downer, v_dname);

    IF coalesce(create_job.enabled, false) THEN
        CALL dbms_scheduler.job_enable_(c.owner, c.obj, true, false);
    END IF;
END $$;

-- COMMIT_SEMANTICS: STOP_ON_FIRST_ERROR and TRANSACTIONAL stop at the first
-- error (and here the whole call is undone); ABSORB_ERRORS skips the names in
-- error and drops the rest.
CREATE PROCEDURE dbms_scheduler.drop_job(
    job_name         text DEFAULT NULL,
    force            boolean DEFAULT false,
    defer            boolean DEFAULT false,
    commit_semantics text DEFAULT 'STOP_ON_FIRST_ERROR')
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
    cs   text := upper(coalesce(drop_job.commit_semantics, 'STOP_ON_FIRST_ERROR'));
BEGIN
    IF cs NOT IN ('STOP_ON_FIRST_ERROR', 'TRANSACTIONAL', 'ABSORB_ERRORS') THEN
        PERFORM dbms_scheduler.invalid_value_(drop_job.commit_semantics, 'COMMIT_SEMANTICS');
    END IF;
    FOR item IN SELECT dbms_scheduler.split_list_(drop_job.job_name) LOOP
        BEGIN
            c := dbms_scheduler.canon(item);
            PERFORM dbms_scheduler.need_(c.owner, c.obj, 'JOB');
            DELETE FROM all_scheduler_jobs WHERE owner = c.owner AND job_name = c.obj;
        EXCEPTION WHEN others THEN
            IF cs <> 'ABSORB_ERRORS' THEN
                RAISE;
            END IF;
        END;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.job_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
DECLARE
    j record;
BEGIN
    IF p_enable THEN
        SELECT * INTO j FROM all_scheduler_jobs WHERE owner = p_owner AND job_name = p_name;
        IF j.program_name IS NOT NULL THEN
            PERFORM dbms_scheduler.need_(j.program_owner, j.program_name, 'PROGRAM');
        END IF;
        IF j.job_type = 'CHAIN' THEN
            PERFORM dbms_scheduler.job_chain_(j.job_action);
        END IF;
        IF j.schedule_type = 'NAMED' THEN
            PERFORM dbms_scheduler.need_(j.schedule_owner, j.schedule_name, 'SCHEDULE');
        END IF;
    END IF;
    UPDATE all_scheduler_jobs
       SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END,
           state = CASE WHEN p_enable THEN 'SCHEDULED' ELSE 'DISABLED' END
     WHERE owner = p_owner AND job_name = p_name;
END $$;

CREATE PROCEDURE dbms_scheduler.job_attr_(p_owner text, p_name text, p_attr text,
                                          v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t  text := dbms_scheduler.val_text_(v);
    j  record;
    c  record;
    s  record;
    q  record;
    d  record;
    n  numeric;
BEGIN
    SELECT * INTO j FROM all_scheduler_jobs WHERE owner = p_owner AND job_name = p_name;
    CASE p_attr
    WHEN 'JOB_TYPE' THEN
        UPDATE all_scheduler_jobs SET job_type = dbms_scheduler.job_type_(t), program_owner = NULL, program_name = NULL
         WHERE owner = p_owner AND job_name = p_name;
    WHEN 'JOB_ACTION' THEN
        PERFORM dbms_scheduler.not_null_(t, 'job_action');
        IF j.job_type = 'CHAIN' THEN
            t := dbms_scheduler.job_chain_(t);
        END IF;
        UPDATE all_scheduler_jobs SET job_action = t WHERE owner = p_owner AND job_name = p_name;
    WHEN 'PROGRAM_NAME' THEN
        PERFORM dbms_scheduler.not_null_(t, 'program_name');
        c := dbms_scheduler.canon(t);
        PERFORM dbms_scheduler.need_(c.owner, c.obj, 'PROGRAM');
        SELECT number_of_arguments INTO n FROM all_scheduler_programs WHERE owner = c.owner AND program_name = c.obj;
        UPDATE all_scheduler_jobs
           SET program_owner = c.owner, program_name = c.obj, job_type = NULL, job_action = NULL,
               number_of_arguments = n
         WHERE owner = p_owner AND job_name = p_name;
    WHEN 'SCHEDULE_NAME' THEN
        IF t IS NULL THEN
            UPDATE all_scheduler_jobs SET schedule_owner = NULL, schedule_name = NULL, schedule_type = NULL
             WHERE owner = p_owner AND job_name = p_name;
        ELSE
            s := dbms_scheduler.job_schedule_(t);
            UPDATE all_scheduler_jobs
               SET schedule_owner = s.s_owner, schedule_name = s.s_name, schedule_type = s.s_type,
                   start_date = NULL, repeat_interval = NULL, end_date = NULL,
                   event_queue_owner = NULL, event_queue_name = NULL, event_queue_agent = NULL, event_condition = NULL
             WHERE owner = p_owner AND job_name = p_name;
        END IF;
    WHEN 'START_DATE', 'END_DATE' THEN
        EXECUTE format('UPDATE all_scheduler_jobs SET %I = $1 WHERE owner = $2 AND job_name = $3', lower(p_attr))
          USING dbms_scheduler.val_ts_(v, p_attr), p_owner, p_name;
        IF dbms_scheduler.val_ts_(v, p_attr) IS NOT NULL THEN
            UPDATE all_scheduler_jobs SET schedule_owner = NULL, schedule_name = NULL, schedule_type = NULL
             WHERE owner = p_owner AND job_name = p_name;
        END IF;
    WHEN 'REPEAT_INTERVAL' THEN
        UPDATE all_scheduler_jobs SET repeat_interval = t WHERE owner = p_owner AND job_name = p_name;
        IF t IS NOT NULL THEN
            UPDATE all_scheduler_jobs
               SET schedule_owner = NULL, schedule_name = NULL, schedule_type = NULL,
                   event_queue_owner = NULL, event_queue_name = NULL, event_queue_agent = NULL, event_condition = NULL
             WHERE owner = p_owner AND job_name = p_name;
        END IF;
    WHEN 'EVENT_SPEC' THEN
        q := dbms_scheduler.queue_spec_(p_value2);
        UPDATE all_scheduler_jobs
           SET event_queue_owner = q.q_owner, event_queue_name = q.q_name, event_queue_agent = q.agent,
               event_condition = t, repeat_interval = NULL,
               schedule_owner = NULL, schedule_name = NULL, schedule_type = NULL
         WHERE owner = p_owner AND job_name = p_name;
    WHEN 'JOB_CLASS' THEN
        t := dbms_scheduler.sys_name_(coalesce(t, 'DEFAULT_JOB_CLASS'), 'JOB CLASS');
        PERFORM dbms_scheduler.need_('SYS', t, 'JOB CLASS');
        UPDATE all_scheduler_jobs SET job_class = t WHERE owner = p_owner AND job_name = p_name;
    WHEN 'JOB_STYLE' THEN
        UPDATE all_scheduler_jobs SET job_style = dbms_scheduler.job_style_(t) WHERE owner = p_owner AND job_name = p_name;
    WHEN 'CREDENTIAL_NAME' THEN
        IF t IS NOT NULL THEN
            c := dbms_scheduler.canon(t);
            PERFORM dbms_scheduler.need_(c.owner, c.obj, 'CREDENTIAL');
            UPDATE all_scheduler_jobs SET credential_owner = c.owner, credential_name = c.obj
             WHERE owner = p_owner AND job_name = p_name;
        ELSE
            UPDATE all_scheduler_jobs SET credential_owner = NULL, credential_name = NULL
             WHERE owner = p_owner AND job_name = p_name;
        END IF;
    WHEN 'DESTINATION_NAME', 'DESTINATION' THEN
        IF t IS NOT NULL THEN
            d := dbms_scheduler.job_destination_(t);
            UPDATE all_scheduler_jobs SET destination_owner = d.d_owner, destination = d.d_name
             WHERE owner = p_owner AND job_name = p_name;
        ELSE
            UPDATE all_scheduler_jobs SET destination_owner = NULL, destination = NULL
             WHERE owner = p_owner AND job_name = p_name;
        END IF;
    END CASE;

    IF p_attr IN ('SCHEDULE_NAME', 'START_DATE', 'END_DATE', 'REPEAT_INTERVAL', 'EVENT_SPEC') THEN
        UPDATE all_scheduler_jobs SET schedule_type = dbms_scheduler.job_schedule_type_(p_owner, p_name)
         WHERE owner = p_owner AND job_name = p_name;
    END IF;
END $$;
