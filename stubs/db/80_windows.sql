-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 80_windows: ALL_SCHEDULER_WINDOWS, ALL_SCHEDULER_WINDOW_GROUPS,
-- ALL_SCHEDULER_WINGROUP_MEMBERS, seeded with the maintenance windows, for the
-- navigator's folders and the jobs that name a window as their schedule.
-- Windows and window groups always live in SYS.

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
VALUES ('WINDOW', 'window', 'all_scheduler_windows', 'window_name', true, 80, NULL, NULL),
       ('WINDOW GROUP', 'window group', 'all_scheduler_window_groups', 'window_group_name', true, 90, NULL, NULL);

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
