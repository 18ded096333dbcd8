-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 40_schedules: ALL_SCHEDULER_SCHEDULES, CREATE_SCHEDULE,
-- CREATE_EVENT_SCHEDULE, DROP_SCHEDULE and the schedule attributes of
-- SET_ATTRIBUTE. (The queues an event schedule names are in 00_core: ALL_QUEUES.)

CREATE TABLE all_scheduler_schedules (
    owner              varchar NOT NULL,
    schedule_name      varchar NOT NULL,
    schedule_type      varchar NOT NULL,   -- CALENDAR, EVENT or ONCE
    start_date         timestamptz,
    repeat_interval    varchar,
    event_queue_owner  varchar,
    event_queue_name   varchar,
    event_queue_agent  varchar,
    event_condition    varchar,
    file_watcher_owner varchar,
    file_watcher_name  varchar,
    end_date           timestamptz,
    comments           varchar,
    PRIMARY KEY (owner, schedule_name)
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('SCHEDULE', 'schedule', 'all_scheduler_schedules', 'schedule_name', false, 30, NULL, 'schedule_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('SCHEDULE', 'START_DATE', 'start_date', 'ts'),
       ('SCHEDULE', 'REPEAT_INTERVAL', 'repeat_interval', 'special'),
       ('SCHEDULE', 'END_DATE', 'end_date', 'ts'),
       ('SCHEDULE', 'COMMENTS', 'comments', 'text'),
       ('SCHEDULE', 'EVENT_SPEC', NULL, 'special');

CREATE PROCEDURE dbms_scheduler.create_schedule(
    schedule_name   text DEFAULT NULL,
    start_date      timestamptz DEFAULT NULL,
    repeat_interval text DEFAULT NULL,
    end_date        timestamptz DEFAULT NULL,
    comments        text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
BEGIN
    c := dbms_scheduler.canon(create_schedule.schedule_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    INSERT INTO all_scheduler_schedules (owner, schedule_name, schedule_type, start_date, repeat_interval, end_date, comments)
    VALUES (c.owner, c.obj,
            CASE WHEN create_schedule.repeat_interval IS NULL THEN 'ONCE' ELSE 'CALENDAR' END,
            create_schedule.start_date, create_schedule.repeat_interval,
            create_schedule.end_date, create_schedule.comments);
END $$;

CREATE PROCEDURE dbms_scheduler.create_event_schedule(
    schedule_name   text DEFAULT NULL,
    start_date      timestamptz DEFAULT NULL,
    event_condition text DEFAULT NULL,
    queue_spec      text DEFAULT NULL,
    end_date        timestamptz DEFAULT NULL,
    comments        text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    q record;
BEGIN
    c := dbms_scheduler.canon(create_event_schedule.schedule_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    q := dbms_scheduler.queue_spec_(create_event_schedule.queue_spec);
    INSERT INTO all_scheduler_schedules (owner, schedule_name, schedule_type, start_date,
                                         event_queue_owner, event_queue_name, event_queue_agent,
                                         event_condition, end_date, comments)
    VALUES (c.owner, c.obj, 'EVENT', create_event_schedule.start_date,
            q.q_owner, q.q_name, q.agent, create_event_schedule.event_condition,
            create_event_schedule.end_date, create_event_schedule.comments);
END $$;

-- A schedule that jobs or windows use is kept unless FORCE: then they are disabled.
CREATE PROCEDURE dbms_scheduler.drop_schedule(
    schedule_name text DEFAULT NULL,
    force         boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_schedule.schedule_name) LOOP
        c := dbms_scheduler.canon(item);
        PERFORM dbms_scheduler.need_(c.owner, c.obj, 'SCHEDULE');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs WHERE schedule_owner = c.owner AND schedule_name = c.obj)
           OR EXISTS (SELECT 1 FROM all_scheduler_windows WHERE schedule_owner = c.owner AND schedule_name = c.obj) THEN
            IF NOT coalesce(drop_schedule.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "%s.%s" because other objects depend on it', c.owner, c.obj);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE schedule_owner = c.owner AND schedule_name = c.obj;
            UPDATE all_scheduler_windows SET enabled = 'FALSE'
             WHERE schedule_owner = c.owner AND schedule_name = c.obj;
        END IF;
        DELETE FROM all_scheduler_schedules WHERE owner = c.owner AND schedule_name = c.obj;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.schedule_attr_(p_owner text, p_name text, p_attr text,
                                               v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
    q record;
BEGIN
    CASE p_attr
    WHEN 'REPEAT_INTERVAL' THEN
        UPDATE all_scheduler_schedules
           SET repeat_interval = t,
               schedule_type = CASE WHEN t IS NOT NULL THEN 'CALENDAR'
                                    WHEN event_queue_name IS NOT NULL THEN 'EVENT'
                                    ELSE 'ONCE' END,
               event_queue_owner = CASE WHEN t IS NULL THEN event_queue_owner END,
               event_queue_name = CASE WHEN t IS NULL THEN event_queue_name END,
               event_queue_agent = CASE WHEN t IS NULL THEN event_queue_agent END,
               event_condition = CASE WHEN t IS NULL THEN event_condition END
         WHERE owner = p_owner AND schedule_name = p_name;
    WHEN 'EVENT_SPEC' THEN
        q := dbms_scheduler.queue_spec_(p_value2);
        UPDATE all_scheduler_schedules
           SET schedule_type = 'EVENT', repeat_interval = NULL,
               event_queue_owner = q.q_owner, event_queue_name = q.q_name, event_queue_agent = q.agent,
               event_condition = t
         WHERE owner = p_owner AND schedule_name = p_name;
    END CASE;
END $$;
