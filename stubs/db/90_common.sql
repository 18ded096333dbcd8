-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 90_common: the procedures that work on any kind of scheduler object and
-- dispatch through the registry of 00_core (object_kinds_, attributes_):
-- ENABLE, DISABLE, SET_ATTRIBUTE (one overload per value type, and the
-- four-parameter form for EVENT_SPEC) and SET_ATTRIBUTE_NULL.
--
-- PostgreSQL picks the SET_ATTRIBUTE overload by the value's type: a quoted
-- literal or NULL goes to the text one, TRUE/FALSE to boolean, TO_TIMESTAMP()
-- and TIMESTAMP '...' to timestamptz, a number to numeric; by position or by
-- name (name =>, attribute =>, value =>) alike.

-- Enables or disables each object of a comma-separated list. COMMIT_SEMANTICS:
-- STOP_ON_FIRST_ERROR and TRANSACTIONAL stop at the first error (and here the
-- whole call is undone); ABSORB_ERRORS skips the names in error.
CREATE PROCEDURE dbms_scheduler.enable_disable_(p_names text, p_enable boolean, p_force boolean, p_semantics text)
LANGUAGE plpgsql AS $$
DECLARE
    cs   text := upper(coalesce(p_semantics, 'STOP_ON_FIRST_ERROR'));
    item text;
    r    record;
    k    record;
BEGIN
    IF cs NOT IN ('STOP_ON_FIRST_ERROR', 'TRANSACTIONAL', 'ABSORB_ERRORS') THEN
        PERFORM dbms_scheduler.invalid_value_(p_semantics, 'COMMIT_SEMANTICS');
    END IF;
    FOR item IN SELECT dbms_scheduler.split_list_(p_names) LOOP
        BEGIN
            r := dbms_scheduler.resolve_(item);
            SELECT * INTO k FROM dbms_scheduler.object_kinds_ WHERE kind = r.kind;
            IF k.enable_proc IS NULL THEN
                RAISE EXCEPTION '%', format('ORA-27475: %s must be a job, program, chain, window, window group or destination',
                                            dbms_scheduler.qname_(r.owner, r.obj));
            END IF;
            EXECUTE format('CALL dbms_scheduler.%I($1, $2, $3, $4)', k.enable_proc)
              USING r.owner, r.obj, p_enable, coalesce(p_force, false);
        EXCEPTION WHEN others THEN
            IF cs <> 'ABSORB_ERRORS' THEN
                RAISE;
            END IF;
        END;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.enable(
    name             text DEFAULT NULL,
    commit_semantics text DEFAULT 'STOP_ON_FIRST_ERROR')
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.enable_disable_(enable.name, true, false, enable.commit_semantics);
END $$;

CREATE PROCEDURE dbms_scheduler.disable(
    name             text DEFAULT NULL,
    force            boolean DEFAULT false,
    commit_semantics text DEFAULT 'STOP_ON_FIRST_ERROR')
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.enable_disable_(disable.name, false, disable.force, disable.commit_semantics);
END $$;

-- Sets one attribute of the object NAME (the caller's schema first, then the
-- objects that live in SYS). The attribute must be one the registry lists for
-- that kind of object, else ORA-27469.
CREATE PROCEDURE dbms_scheduler.set_attr_(p_name text, p_attr text, v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    r  record;
    k  record;
    at record;
    a  text := upper(btrim(p_attr));
BEGIN
    r := dbms_scheduler.resolve_(p_name);
    SELECT * INTO k FROM dbms_scheduler.object_kinds_ WHERE kind = r.kind;
    SELECT * INTO at FROM dbms_scheduler.attributes_ WHERE kind = r.kind AND attribute = a;
    IF NOT FOUND THEN
        RAISE EXCEPTION '%', format('ORA-27469: %s is not a valid %s attribute', coalesce(a, 'NULL'), k.label);
    END IF;
    IF p_value2 IS NOT NULL AND a <> 'EVENT_SPEC' THEN
        PERFORM dbms_scheduler.invalid_value_(p_value2, a);
    END IF;
    CASE at.conv
    WHEN 'special' THEN
        EXECUTE format('CALL dbms_scheduler.%I($1, $2, $3, $4, $5)', k.attr_proc)
          USING r.owner, r.obj, a, v, p_value2;
    WHEN 'text' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name, dbms_scheduler.val_text_(v));
    WHEN 'upper' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name, upper(dbms_scheduler.val_text_(v)));
    WHEN 'bool' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name, dbms_scheduler.val_bool_(v, a));
    WHEN 'ts' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name, dbms_scheduler.val_ts_(v, a));
    WHEN 'num' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name, dbms_scheduler.val_num_(v, a));
    WHEN 'loglevel' THEN
        PERFORM dbms_scheduler.set_column_(r.kind, r.owner, r.obj, at.column_name,
                                           dbms_scheduler.logging_level_name_(dbms_scheduler.val_text_(v), a));
    END CASE;
END $$;

CREATE PROCEDURE dbms_scheduler.set_attribute(name text, attribute text, value text)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute.name, set_attribute.attribute,
        ROW('VARCHAR2', set_attribute.value, NULL, NULL, NULL)::dbms_scheduler.attr_value_, NULL);
END $$;

CREATE PROCEDURE dbms_scheduler.set_attribute(name text, attribute text, value boolean)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute.name, set_attribute.attribute,
        ROW('BOOLEAN', NULL, set_attribute.value, NULL, NULL)::dbms_scheduler.attr_value_, NULL);
END $$;

CREATE PROCEDURE dbms_scheduler.set_attribute(name text, attribute text, value timestamptz)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute.name, set_attribute.attribute,
        ROW('TIMESTAMP', NULL, NULL, set_attribute.value, NULL)::dbms_scheduler.attr_value_, NULL);
END $$;

CREATE PROCEDURE dbms_scheduler.set_attribute(name text, attribute text, value numeric)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute.name, set_attribute.attribute,
        ROW('NUMBER', NULL, NULL, NULL, set_attribute.value)::dbms_scheduler.attr_value_, NULL);
END $$;

-- EVENT_SPEC: VALUE is the event condition, VALUE2 the queue specification.
CREATE PROCEDURE dbms_scheduler.set_attribute(name text, attribute text, value text, value2 text)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute.name, set_attribute.attribute,
        ROW('VARCHAR2', set_attribute.value, NULL, NULL, NULL)::dbms_scheduler.attr_value_,
        set_attribute.value2);
END $$;

CREATE PROCEDURE dbms_scheduler.set_attribute_null(name text, attribute text)
LANGUAGE plpgsql AS $$
BEGIN
    CALL dbms_scheduler.set_attr_(set_attribute_null.name, set_attribute_null.attribute,
        ROW('NULL', NULL, NULL, NULL, NULL)::dbms_scheduler.attr_value_, NULL);
END $$;
