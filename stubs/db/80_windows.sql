-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 80_windows: ALL_SCHEDULER_WINDOWS, ALL_SCHEDULER_WINDOW_GROUPS,
-- ALL_SCHEDULER_WINGROUP_MEMBERS (seeded with the maintenance windows),
-- CREATE_WINDOW, DROP_WINDOW, CREATE_WINDOW_GROUP, DROP_WINDOW_GROUP,
-- enabling them and the window attributes of SET_ATTRIBUTE. Windows and
-- window groups always live in SYS.

CREATE TABLE all_scheduler_windows (
    owner            varchar NOT NULL DEFAULT 'SYS',
    window_name      varchar NOT NULL,
    resource_plan    varchar,
    schedule_owner   varchar,
    schedule_name    varchar,
    schedule_type    varchar,   -- NAMED, CALENDAR or ONCE
    start_date       timestamptz,
    repeat_interval  varchar,
    end_date         timestamptz,
    duration         interval,
    window_priority  varchar NOT NULL DEFAULT 'LOW',
    next_start_date  timestamptz,
    last_start_date  timestamptz,
    enabled          varchar NOT NULL DEFAULT 'TRUE',
    active           varchar NOT NULL DEFAULT 'FALSE',
    manual_open_time timestamptz,
    manual_duration  interval,
    comments         varchar,
    PRIMARY KEY (owner, window_name)
);

CREATE TABLE all_scheduler_window_groups (
    owner             varchar NOT NULL DEFAULT 'SYS',
    window_group_name varchar NOT NULL,
    enabled           varchar NOT NULL DEFAULT 'TRUE',
    number_of_windows numeric NOT NULL DEFAULT 0,
    next_start_date   timestamptz,
    comments          varchar,
    PRIMARY KEY (owner, window_group_name)
);

CREATE TABLE all_scheduler_wingroup_members (
    window_group_name varchar NOT NULL,
    window_name       varchar NOT NULL,
    PRIMARY KEY (window_group_name, window_name)
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('WINDOW', 'window', 'all_scheduler_windows', 'window_name', true, 80, 'window_enable_', 'window_attr_'),
       ('WINDOW GROUP', 'window group', 'all_scheduler_window_groups', 'window_group_name', true, 90, 'window_group_enable_', NULL);

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('WINDOW', 'RESOURCE_PLAN', 'resource_plan', 'special'),
       ('WINDOW', 'SCHEDULE_NAME', 'schedule_name', 'special'),
       ('WINDOW', 'START_DATE', 'start_date', 'special'),
       ('WINDOW', 'REPEAT_INTERVAL', 'repeat_interval', 'special'),
       ('WINDOW', 'END_DATE', 'end_date', 'special'),
       ('WINDOW', 'DURATION', 'duration', 'special'),
       ('WINDOW', 'WINDOW_PRIORITY', 'window_priority', 'special'),
       ('WINDOW', 'COMMENTS', 'comments', 'text'),
       ('WINDOW GROUP', 'COMMENTS', 'comments', 'text');

-- The next time (after now) that a weekly window opens: ISO day of week, hour.
CREATE FUNCTION dbms_scheduler.next_weekly_(p_isodow integer, p_hour integer) RETURNS timestamptz
LANGUAGE plpgsql AS $$
DECLARE
    t timestamptz;
BEGIN
    t := date_trunc('day', now())
         + ((p_isodow - extract(isodow FROM now())::integer + 7) % 7) * interval '1 day'
         + p_hour * interval '1 hour';
    IF t <= now() THEN
        t := t + interval '7 days';
    END IF;
    RETURN t;
END $$;

INSERT INTO all_scheduler_windows (owner, window_name, resource_plan, schedule_type, repeat_interval, duration,
                                   window_priority, next_start_date, enabled, active, comments)
SELECT 'SYS', w.name, 'DEFAULT_MAINTENANCE_PLAN', 'CALENDAR',
       format('freq=daily;byday=%s;byhour=%s;byminute=0; bysecond=0', w.byday, w.hour),
       w.duration, 'LOW', dbms_scheduler.next_weekly_(w.dow, w.hour), w.enabled, 'FALSE', w.comments
  FROM (VALUES ('MONDAY_WINDOW', 'MON', 1, 22, interval '4 hours', 'TRUE', 'Monday window for maintenance tasks'),
               ('TUESDAY_WINDOW', 'TUE', 2, 22, interval '4 hours', 'TRUE', 'Tuesday window for maintenance tasks'),
               ('WEDNESDAY_WINDOW', 'WED', 3, 22, interval '4 hours', 'TRUE', 'Wednesday window for maintenance tasks'),
               ('THURSDAY_WINDOW', 'THU', 4, 22, interval '4 hours', 'TRUE', 'Thursday window for maintenance tasks'),
               ('FRIDAY_WINDOW', 'FRI', 5, 22, interval '4 hours', 'TRUE', 'Friday window for maintenance tasks'),
               ('SATURDAY_WINDOW', 'SAT', 6, 6, interval '20 hours', 'TRUE', 'Saturday window for maintenance tasks'),
               ('SUNDAY_WINDOW', 'SUN', 7, 6, interval '20 hours', 'TRUE', 'Sunday window for maintenance tasks'),
               ('WEEKNIGHT_WINDOW', 'MON,TUE,WED,THU,FRI', 1, 22, interval '8 hours', 'FALSE', 'Weeknight window - for compatibility only'),
               ('WEEKEND_WINDOW', 'SAT', 6, 0, interval '2 days', 'FALSE', 'Weekend window - for compatibility only'))
       AS w(name, byday, dow, hour, duration, enabled, comments);

INSERT INTO all_scheduler_wingroup_members (window_group_name, window_name)
SELECT 'MAINTENANCE_WINDOW_GROUP', window_name FROM all_scheduler_windows
 WHERE window_name IN ('MONDAY_WINDOW', 'TUESDAY_WINDOW', 'WEDNESDAY_WINDOW', 'THURSDAY_WINDOW',
                       'FRIDAY_WINDOW', 'SATURDAY_WINDOW', 'SUNDAY_WINDOW');

INSERT INTO all_scheduler_window_groups (owner, window_group_name, enabled, number_of_windows, next_start_date, comments)
VALUES ('SYS', 'MAINTENANCE_WINDOW_GROUP', 'TRUE', 0, NULL, 'Window group for Automated Maintenance');

-- NUMBER_OF_WINDOWS and NEXT_START_DATE of a window group from its members.
CREATE FUNCTION dbms_scheduler.window_group_counts_(p_group text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_window_groups g
       SET number_of_windows = (SELECT count(*) FROM all_scheduler_wingroup_members m
                                 WHERE m.window_group_name = p_group),
           next_start_date = (SELECT min(w.next_start_date)
                                FROM all_scheduler_wingroup_members m
                                JOIN all_scheduler_windows w ON w.owner = 'SYS' AND w.window_name = m.window_name
                               WHERE m.window_group_name = p_group AND w.enabled = 'TRUE')
     WHERE g.owner = 'SYS' AND g.window_group_name = p_group;
END $$;

SELECT dbms_scheduler.window_group_counts_('MAINTENANCE_WINDOW_GROUP');

-- LOW or HIGH, in any case.
CREATE FUNCTION dbms_scheduler.window_priority_(p_priority text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    t text := upper(btrim(coalesce(p_priority, 'LOW')));
BEGIN
    IF t NOT IN ('LOW', 'HIGH') THEN
        PERFORM dbms_scheduler.invalid_value_(p_priority, 'WINDOW_PRIORITY');
    END IF;
    RETURN t;
END $$;

-- A resource plan name (no dictionary of plans here: any valid name will do).
CREATE FUNCTION dbms_scheduler.resource_plan_(p_plan text) RETURNS text
LANGUAGE plpgsql AS $$
BEGIN
    IF p_plan IS NULL THEN
        RETURN NULL;
    END IF;
    RETURN dbms_scheduler.simple_name_(p_plan);
END $$;

-- Both forms of the server's CREATE_WINDOW in one procedure: either an inline
-- schedule (START_DATE, REPEAT_INTERVAL, END_DATE) or SCHEDULE_NAME. A window
-- without REPEAT_INTERVAL opens once.
CREATE PROCEDURE dbms_scheduler.create_window(
    window_name     text DEFAULT NULL,
    resource_plan   text DEFAULT NULL,
    start_date      timestamptz DEFAULT NULL,
    repeat_interval text DEFAULT NULL,
    end_date        timestamptz DEFAULT NULL,
    duration        interval DEFAULT NULL,
    window_priority text DEFAULT 'LOW',
    comments        text DEFAULT NULL,
    schedule_name   text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    n       text;
    s       record;
    v_sowner text;
    v_sname  text;
    v_stype  text;
BEGIN
    n := dbms_scheduler.sys_name_(create_window.window_name, 'WINDOW');
    PERFORM dbms_scheduler.check_new_('SYS', n);
    IF create_window.schedule_name IS NOT NULL THEN
        IF create_window.start_date IS NOT NULL OR create_window.repeat_interval IS NOT NULL
           OR create_window.end_date IS NOT NULL THEN
            PERFORM dbms_scheduler.inconsistent_('create_window');
        END IF;
        s := dbms_scheduler.canon(create_window.schedule_name);
        PERFORM dbms_scheduler.need_(s.owner, s.obj, 'SCHEDULE');
        v_sowner := s.owner;
        v_sname := s.obj;
        v_stype := 'NAMED';
    ELSIF create_window.repeat_interval IS NOT NULL THEN
        v_stype := 'CALENDAR';
    ELSE
        v_stype := 'ONCE';
    END IF;
    PERFORM dbms_scheduler.not_null_(create_window.duration, 'duration');
    INSERT INTO all_scheduler_windows (owner, window_name, resource_plan, schedule_owner, schedule_name, schedule_type,
                                       start_date, repeat_interval, end_date, duration, window_priority,
                                       next_start_date, enabled, active, comments)
    VALUES ('SYS', n, dbms_scheduler.resource_plan_(create_window.resource_plan), v_sowner, v_sname, v_stype,
            create_window.start_date, create_window.repeat_interval, create_window.end_date, create_window.duration,
            dbms_scheduler.window_priority_(create_window.window_priority),
            create_window.start_date, 'TRUE', 'FALSE', create_window.comments);
END $$;

-- A window that jobs use as their schedule is kept unless FORCE: then those
-- jobs are disabled. A dropped window leaves its window groups.
CREATE PROCEDURE dbms_scheduler.drop_window(
    window_name text DEFAULT NULL,
    force       boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    n    text;
    g    text;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_window.window_name) LOOP
        n := dbms_scheduler.sys_name_(item, 'WINDOW');
        PERFORM dbms_scheduler.need_('SYS', n, 'WINDOW');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs
                    WHERE schedule_type = 'WINDOW' AND schedule_owner = 'SYS' AND schedule_name = n) THEN
            IF NOT coalesce(drop_window.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "SYS.%s" because other objects depend on it', n);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE schedule_type = 'WINDOW' AND schedule_owner = 'SYS' AND schedule_name = n;
        END IF;
        DELETE FROM all_scheduler_windows WHERE owner = 'SYS' AND window_name = n;
        FOR g IN DELETE FROM all_scheduler_wingroup_members WHERE window_name = n RETURNING window_group_name LOOP
            PERFORM dbms_scheduler.window_group_counts_(g);
        END LOOP;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.create_window_group(
    group_name  text DEFAULT NULL,
    window_list text DEFAULT NULL,
    comments    text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    n    text;
    item text;
    w    text;
BEGIN
    n := dbms_scheduler.sys_name_(create_window_group.group_name, 'WINDOW GROUP');
    PERFORM dbms_scheduler.check_new_('SYS', n);
    INSERT INTO all_scheduler_window_groups (owner, window_group_name, enabled, number_of_windows, comments)
    VALUES ('SYS', n, 'TRUE', 0, create_window_group.comments);
    IF create_window_group.window_list IS NOT NULL THEN
        FOR item IN SELECT dbms_scheduler.split_list_(create_window_group.window_list) LOOP
            w := dbms_scheduler.sys_name_(item, 'WINDOW');
            PERFORM dbms_scheduler.need_('SYS', w, 'WINDOW');
            INSERT INTO all_scheduler_wingroup_members (window_group_name, window_name)
            VALUES (n, w) ON CONFLICT DO NOTHING;
        END LOOP;
    END IF;
    PERFORM dbms_scheduler.window_group_counts_(n);
END $$;

-- A window group that jobs use as their schedule is kept unless FORCE: then
-- those jobs are disabled.
CREATE PROCEDURE dbms_scheduler.drop_window_group(
    group_name text DEFAULT NULL,
    force      boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    n    text;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_window_group.group_name) LOOP
        n := dbms_scheduler.sys_name_(item, 'WINDOW GROUP');
        PERFORM dbms_scheduler.need_('SYS', n, 'WINDOW GROUP');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs
                    WHERE schedule_type = 'WINDOW_GROUP' AND schedule_owner = 'SYS' AND schedule_name = n) THEN
            IF NOT coalesce(drop_window_group.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "SYS.%s" because other objects depend on it', n);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE schedule_type = 'WINDOW_GROUP' AND schedule_owner = 'SYS' AND schedule_name = n;
        END IF;
        DELETE FROM all_scheduler_wingroup_members WHERE window_group_name = n;
        DELETE FROM all_scheduler_window_groups WHERE owner = 'SYS' AND window_group_name = n;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.window_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
DECLARE
    g text;
BEGIN
    UPDATE all_scheduler_windows SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END
     WHERE owner = p_owner AND window_name = p_name;
    FOR g IN SELECT window_group_name FROM all_scheduler_wingroup_members WHERE window_name = p_name LOOP
        PERFORM dbms_scheduler.window_group_counts_(g);
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.window_group_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_window_groups SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END
     WHERE owner = p_owner AND window_group_name = p_name;
END $$;

CREATE PROCEDURE dbms_scheduler.window_attr_(p_owner text, p_name text, p_attr text,
                                             v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t  text := dbms_scheduler.val_text_(v);
    s  record;
    ts timestamptz;
    g  text;
BEGIN
    CASE p_attr
    WHEN 'RESOURCE_PLAN' THEN
        UPDATE all_scheduler_windows SET resource_plan = dbms_scheduler.resource_plan_(t)
         WHERE owner = p_owner AND window_name = p_name;
    WHEN 'SCHEDULE_NAME' THEN
        IF t IS NULL THEN
            UPDATE all_scheduler_windows SET schedule_owner = NULL, schedule_name = NULL
             WHERE owner = p_owner AND window_name = p_name;
        ELSE
            s := dbms_scheduler.canon(t);
            PERFORM dbms_scheduler.need_(s.owner, s.obj, 'SCHEDULE');
            UPDATE all_scheduler_windows
               SET schedule_owner = s.owner, schedule_name = s.obj,
                   start_date = NULL, repeat_interval = NULL, end_date = NULL
             WHERE owner = p_owner AND window_name = p_name;
        END IF;
    WHEN 'START_DATE' THEN
        ts := dbms_scheduler.val_ts_(v, p_attr);
        UPDATE all_scheduler_windows
           SET start_date = ts, next_start_date = ts,
               schedule_owner = CASE WHEN ts IS NULL THEN schedule_owner END,
               schedule_name = CASE WHEN ts IS NULL THEN schedule_name END
         WHERE owner = p_owner AND window_name = p_name;
    WHEN 'END_DATE' THEN
        ts := dbms_scheduler.val_ts_(v, p_attr);
        UPDATE all_scheduler_windows
           SET end_date = ts,
               schedule_owner = CASE WHEN ts IS NULL THEN schedule_owner END,
               schedule_name = CASE WHEN ts IS NULL THEN schedule_name END
         WHERE owner = p_owner AND window_name = p_name;
    WHEN 'REPEAT_INTERVAL' THEN
        UPDATE all_scheduler_windows
           SET repeat_interval = t,
               schedule_owner = CASE WHEN t IS NULL THEN schedule_owner END,
               schedule_name = CASE WHEN t IS NULL THEN schedule_name END
         WHERE owner = p_owner AND window_name = p_name;
    WHEN 'DURATION' THEN
        UPDATE all_scheduler_windows SET duration = dbms_scheduler.val_interval_(v, p_attr)
         WHERE owner = p_owner AND window_name = p_name;
        PERFORM dbms_scheduler.not_null_(dbms_scheduler.val_interval_(v, p_attr), 'duration');
    WHEN 'WINDOW_PRIORITY' THEN
        UPDATE all_scheduler_windows SET window_priority = dbms_scheduler.window_priority_(t)
         WHERE owner = p_owner AND window_name = p_name;
    END CASE;
    UPDATE all_scheduler_windows
       SET schedule_type = CASE WHEN schedule_name IS NOT NULL THEN 'NAMED'
                                WHEN repeat_interval IS NOT NULL THEN 'CALENDAR'
                                ELSE 'ONCE' END
     WHERE owner = p_owner AND window_name = p_name;
    FOR g IN SELECT window_group_name FROM all_scheduler_wingroup_members WHERE window_name = p_name LOOP
        PERFORM dbms_scheduler.window_group_counts_(g);
    END LOOP;
END $$;
