-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 30_programs: ALL_SCHEDULER_PROGRAMS, ALL_SCHEDULER_PROGRAM_ARGS,
-- CREATE_PROGRAM, DEFINE_PROGRAM_ARGUMENT, DROP_PROGRAM_ARGUMENT, DROP_PROGRAM,
-- enabling a program and the program attributes of SET_ATTRIBUTE. (The stored
-- procedures a program may call are in 00_core: ALL_PROCEDURES, ALL_ARGUMENTS.)

CREATE TABLE all_scheduler_programs (
    owner               varchar NOT NULL,
    program_name        varchar NOT NULL,
    program_type        varchar,
    program_action      varchar,
    number_of_arguments numeric,
    enabled             varchar NOT NULL DEFAULT 'FALSE',
    detached            varchar NOT NULL DEFAULT 'FALSE',
    schedule_limit      interval,
    priority            numeric DEFAULT 3,
    weight              numeric DEFAULT 1,
    max_runs            numeric,
    max_failures        numeric,
    max_run_duration    interval,
    nls_env             varchar,
    comments            varchar,
    PRIMARY KEY (owner, program_name)
);

CREATE TABLE all_scheduler_program_args (
    owner              varchar NOT NULL,
    program_name       varchar NOT NULL,
    argument_name      varchar,
    argument_position  numeric NOT NULL,
    argument_type      varchar,
    metadata_attribute varchar,
    default_value      varchar,
    out_argument       varchar NOT NULL DEFAULT 'FALSE',
    PRIMARY KEY (owner, program_name, argument_position),
    FOREIGN KEY (owner, program_name) REFERENCES all_scheduler_programs ON DELETE CASCADE
);

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('PROGRAM', 'program', 'all_scheduler_programs', 'program_name', false, 20, 'program_enable_', 'program_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('PROGRAM', 'PROGRAM_TYPE', 'program_type', 'special'),
       ('PROGRAM', 'PROGRAM_ACTION', 'program_action', 'special'),
       ('PROGRAM', 'NUMBER_OF_ARGUMENTS', 'number_of_arguments', 'num'),
       ('PROGRAM', 'COMMENTS', 'comments', 'text'),
       ('PROGRAM', 'DETACHED', 'detached', 'bool'),
       ('PROGRAM', 'MAX_RUNS', 'max_runs', 'num'),
       ('PROGRAM', 'MAX_FAILURES', 'max_failures', 'num'),
       ('PROGRAM', 'PRIORITY', 'priority', 'num'),
       ('PROGRAM', 'WEIGHT', 'weight', 'num');

-- PLSQL_BLOCK, STORED_PROCEDURE or EXECUTABLE, in any case.
CREATE FUNCTION dbms_scheduler.program_type_(p_type text) RETURNS text
LANGUAGE plpgsql AS $$
DECLARE
    t text := upper(btrim(p_type));
BEGIN
    PERFORM dbms_scheduler.not_null_(p_type, 'program_type');
    IF t NOT IN ('PLSQL_BLOCK', 'STORED_PROCEDURE', 'EXECUTABLE') THEN
        PERFORM dbms_scheduler.invalid_value_(p_type, 'PROGRAM_TYPE');
    END IF;
    RETURN t;
END $$;

-- What enabling a program checks: a PL/SQL block takes no arguments, and all
-- NUMBER_OF_ARGUMENTS arguments must be defined.
CREATE FUNCTION dbms_scheduler.program_check_(p_owner text, p_name text) RETURNS void
LANGUAGE plpgsql AS $$
DECLARE
    p record;
BEGIN
    SELECT * INTO p FROM all_scheduler_programs WHERE owner = p_owner AND program_name = p_name;
    IF p.program_type = 'PLSQL_BLOCK' AND coalesce(p.number_of_arguments, 0) > 0 THEN
        RAISE EXCEPTION '%', 'ORA-27458: A program of type PLSQL_BLOCK cannot have any arguments.';
    END IF;
    IF (SELECT count(*) FROM all_scheduler_program_args
         WHERE owner = p_owner AND program_name = p_name
           AND argument_position <= coalesce(p.number_of_arguments, 0)) < coalesce(p.number_of_arguments, 0) THEN
        RAISE EXCEPTION '%', format('ORA-27456: not all arguments of program %s have been defined',
                                    dbms_scheduler.qname_(p_owner, p_name));
    END IF;
END $$;

CREATE PROCEDURE dbms_scheduler.create_program(
    program_name        text DEFAULT NULL,
    program_type        text DEFAULT NULL,
    program_action      text DEFAULT NULL,
    number_of_arguments integer DEFAULT 0,
    enabled             boolean DEFAULT false,
    comments            text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    t text;
BEGIN
    c := dbms_scheduler.canon(create_program.program_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    t := dbms_scheduler.program_type_(create_program.program_type);
    PERFORM dbms_scheduler.not_null_(create_program.program_action, 'program_action');
    IF coalesce(create_program.number_of_arguments, 0) < 0 THEN
        PERFORM dbms_scheduler.invalid_value_(create_program.number_of_arguments::text, 'NUMBER_OF_ARGUMENTS');
    END IF;
    IF t = 'PLSQL_BLOCK' AND coalesce(create_program.number_of_arguments, 0) > 0 THEN
        RAISE EXCEPTION '%', 'ORA-27458: A program of type PLSQL_BLOCK cannot have any arguments.';
    END IF;
    INSERT INTO all_scheduler_programs (owner, program_name, program_type, program_action,
                                        number_of_arguments, enabled, comments)
    VALUES (c.owner, c.obj, t, create_program.program_action,
            coalesce(create_program.number_of_arguments, 0), 'FALSE', create_program.comments);
    IF coalesce(create_program.enabled, false) THEN
        PERFORM dbms_scheduler.program_check_(c.owner, c.obj);
        UPDATE all_scheduler_programs SET enabled = 'TRUE' WHERE owner = c.owner AND program_name = c.obj;
    END IF;
END $$;

-- An argument name: a plain identifier (upper-cased) or a quoted one.
CREATE FUNCTION dbms_scheduler.argument_name_(p_name text) RETURNS text
LANGUAGE plpgsql AS $$
BEGIN
    IF p_name IS NULL THEN
        RETURN NULL;
    END IF;
    BEGIN
        RETURN dbms_scheduler.simple_name_(p_name);
    EXCEPTION WHEN others THEN
        RAISE EXCEPTION '%', format('ORA-27453: "%s" is an invalid job or program argument name.', p_name);
    END;
END $$;

-- Defines (or replaces) the argument at ARGUMENT_POSITION.
CREATE PROCEDURE dbms_scheduler.define_program_argument(
    program_name      text DEFAULT NULL,
    argument_position integer DEFAULT NULL,
    argument_name     text DEFAULT NULL,
    argument_type     text DEFAULT NULL,
    default_value     text DEFAULT NULL,
    out_argument      boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    n numeric;
    a text;
BEGIN
    c := dbms_scheduler.canon(define_program_argument.program_name);
    PERFORM dbms_scheduler.need_(c.owner, c.obj, 'PROGRAM');
    IF define_program_argument.argument_position IS NULL THEN
        RAISE EXCEPTION '%', 'ORA-27454: argument name and position cannot be NULL';
    END IF;
    SELECT number_of_arguments INTO n FROM all_scheduler_programs WHERE owner = c.owner AND program_name = c.obj;
    IF define_program_argument.argument_position < 1
       OR define_program_argument.argument_position > coalesce(n, 0) THEN
        PERFORM dbms_scheduler.invalid_value_(define_program_argument.argument_position::text, 'ARGUMENT_POSITION');
    END IF;
    PERFORM dbms_scheduler.not_null_(define_program_argument.argument_type, 'argument_type');
    a := dbms_scheduler.argument_name_(define_program_argument.argument_name);
    IF a IS NOT NULL AND EXISTS (SELECT 1 FROM all_scheduler_program_args
                                  WHERE owner = c.owner AND program_name = c.obj AND argument_name = a
                                    AND argument_position <> define_program_argument.argument_position) THEN
        RAISE EXCEPTION '%', format('ORA-27485: argument "%s" already exists at a different position', a);
    END IF;
    DELETE FROM all_scheduler_program_args
     WHERE owner = c.owner AND program_name = c.obj
       AND argument_position = define_program_argument.argument_position;
    INSERT INTO all_scheduler_program_args (owner, program_name, argument_name, argument_position,
                                            argument_type, metadata_attribute, default_value, out_argument)
    VALUES (c.owner, c.obj, a, define_program_argument.argument_position,
            define_program_argument.argument_type, NULL, define_program_argument.default_value,
            CASE WHEN coalesce(define_program_argument.out_argument, false) THEN 'TRUE' ELSE 'FALSE' END);
END $$;

CREATE PROCEDURE dbms_scheduler.drop_program_argument(
    program_name      text,
    argument_position integer)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
BEGIN
    c := dbms_scheduler.canon(drop_program_argument.program_name);
    PERFORM dbms_scheduler.need_(c.owner, c.obj, 'PROGRAM');
    DELETE FROM all_scheduler_program_args
     WHERE owner = c.owner AND program_name = c.obj
       AND argument_position = drop_program_argument.argument_position;
    IF NOT FOUND THEN
        RAISE EXCEPTION '%', format('ORA-27473: argument %s does not exist',
                                    coalesce(drop_program_argument.argument_position::text, 'NULL'));
    END IF;
END $$;

CREATE PROCEDURE dbms_scheduler.drop_program_argument(
    program_name  text,
    argument_name text)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    a text;
BEGIN
    c := dbms_scheduler.canon(drop_program_argument.program_name);
    PERFORM dbms_scheduler.need_(c.owner, c.obj, 'PROGRAM');
    IF drop_program_argument.argument_name IS NULL THEN
        RAISE EXCEPTION '%', 'ORA-27454: argument name and position cannot be NULL';
    END IF;
    a := dbms_scheduler.argument_name_(drop_program_argument.argument_name);
    DELETE FROM all_scheduler_program_args
     WHERE owner = c.owner AND program_name = c.obj AND argument_name = a;
    IF NOT FOUND THEN
        RAISE EXCEPTION '%', format('ORA-27473: argument %s does not exist', a);
    END IF;
END $$;

-- A program that jobs use is kept unless FORCE: then those jobs are disabled.
CREATE PROCEDURE dbms_scheduler.drop_program(
    program_name text DEFAULT NULL,
    force        boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_program.program_name) LOOP
        c := dbms_scheduler.canon(item);
        PERFORM dbms_scheduler.need_(c.owner, c.obj, 'PROGRAM');
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs WHERE program_owner = c.owner AND program_name = c.obj) THEN
            IF NOT coalesce(drop_program.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "%s.%s" because other objects depend on it', c.owner, c.obj);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE program_owner = c.owner AND program_name = c.obj;
        END IF;
        DELETE FROM all_scheduler_programs WHERE owner = c.owner AND program_name = c.obj;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.program_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
BEGIN
    IF p_enable THEN
        PERFORM dbms_scheduler.program_check_(p_owner, p_name);
    END IF;
    UPDATE all_scheduler_programs SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END
     WHERE owner = p_owner AND program_name = p_name;
END $$;

CREATE PROCEDURE dbms_scheduler.program_attr_(p_owner text, p_name text, p_attr text,
                                              v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
BEGIN
    CASE p_attr
    WHEN 'PROGRAM_TYPE' THEN
        UPDATE all_scheduler_programs SET program_type = dbms_scheduler.program_type_(t)
         WHERE owner = p_owner AND program_name = p_name;
    WHEN 'PROGRAM_ACTION' THEN
        PERFORM dbms_scheduler.not_null_(t, 'program_action');
        UPDATE all_scheduler_programs SET program_action = t
         WHERE owner = p_owner AND program_name = p_name;
    END CASE;
END $$;
