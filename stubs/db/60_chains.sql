-- Part of the database stand-in: PostgreSQL playing the database server's job
-- scheduler (the DBMS_SCHEDULER package and its ALL_SCHEDULER_* views).
--
-- 60_chains: ALL_SCHEDULER_CHAINS, ALL_SCHEDULER_CHAIN_STEPS,
-- ALL_SCHEDULER_CHAIN_RULES, CREATE_CHAIN, DROP_CHAIN, DEFINE_CHAIN_STEP,
-- DEFINE_CHAIN_EVENT_STEP, DROP_CHAIN_STEP, DEFINE_CHAIN_RULE,
-- DROP_CHAIN_RULE, ALTER_CHAIN, enabling a chain and the chain attributes of
-- SET_ATTRIBUTE. NUMBER_OF_RULES and NUMBER_OF_STEPS follow every change.

CREATE TABLE all_scheduler_chains (
    owner               varchar NOT NULL,
    chain_name          varchar NOT NULL,
    rule_set_owner      varchar,
    rule_set_name       varchar,
    number_of_rules     numeric NOT NULL DEFAULT 0,
    number_of_steps     numeric NOT NULL DEFAULT 0,
    enabled             varchar NOT NULL DEFAULT 'FALSE',
    evaluation_interval interval,
    user_rule_set       varchar NOT NULL DEFAULT 'FALSE',
    comments            varchar,
    PRIMARY KEY (owner, chain_name)
);

CREATE TABLE all_scheduler_chain_steps (
    owner                varchar NOT NULL,
    chain_name           varchar NOT NULL,
    step_name            varchar NOT NULL,
    program_owner        varchar,
    program_name         varchar,
    event_schedule_owner varchar,
    event_schedule_name  varchar,
    event_queue_owner    varchar,
    event_queue_name     varchar,
    event_queue_agent    varchar,
    event_condition      varchar,
    credential_owner     varchar,
    credential_name      varchar,
    destination          varchar,
    skip                 varchar NOT NULL DEFAULT 'FALSE',
    pause                varchar NOT NULL DEFAULT 'FALSE',
    restart_on_recovery  varchar NOT NULL DEFAULT 'FALSE',
    restart_on_failure   varchar NOT NULL DEFAULT 'FALSE',
    step_type            varchar NOT NULL,   -- PROGRAM, EVENT_SCHEDULE, INLINE_EVENT, SUBCHAIN
    timeout              interval,
    PRIMARY KEY (owner, chain_name, step_name),
    FOREIGN KEY (owner, chain_name) REFERENCES all_scheduler_chains ON DELETE CASCADE
);

CREATE TABLE all_scheduler_chain_rules (
    owner      varchar NOT NULL,
    chain_name varchar NOT NULL,
    rule_owner varchar NOT NULL,
    rule_name  varchar NOT NULL,
    condition  varchar,
    action     varchar,
    comments   varchar,
    PRIMARY KEY (owner, chain_name, rule_owner, rule_name),
    FOREIGN KEY (owner, chain_name) REFERENCES all_scheduler_chains ON DELETE CASCADE
);

-- Numbers the rule sets made for chains created without one.
CREATE SEQUENCE dbms_scheduler.rule_set_seq_;

INSERT INTO dbms_scheduler.object_kinds_ (kind, label, table_name, name_column, sys_only, search_order, enable_proc, attr_proc)
VALUES ('CHAIN', 'chain', 'all_scheduler_chains', 'chain_name', false, 40, 'chain_enable_', 'chain_attr_');

INSERT INTO dbms_scheduler.attributes_ (kind, attribute, column_name, conv)
VALUES ('CHAIN', 'COMMENTS', 'comments', 'text'),
       ('CHAIN', 'RULE_SET_NAME', 'rule_set_name', 'special');

CREATE FUNCTION dbms_scheduler.chain_counts_(p_owner text, p_chain text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_chains ch
       SET number_of_steps = (SELECT count(*) FROM all_scheduler_chain_steps s
                               WHERE s.owner = p_owner AND s.chain_name = p_chain),
           number_of_rules = (SELECT count(*) FROM all_scheduler_chain_rules r
                               WHERE r.owner = p_owner AND r.chain_name = p_chain)
     WHERE ch.owner = p_owner AND ch.chain_name = p_chain;
END $$;

-- The chain OWNER.NAME, which must exist.
CREATE FUNCTION dbms_scheduler.chain_(p_name text, OUT owner text, OUT obj text)
LANGUAGE plpgsql AS $$
DECLARE
    c record;
BEGIN
    c := dbms_scheduler.canon(p_name);
    PERFORM dbms_scheduler.need_(c.owner, c.obj, 'CHAIN');
    owner := c.owner;
    obj := c.obj;
END $$;

CREATE PROCEDURE dbms_scheduler.create_chain(
    chain_name          text DEFAULT NULL,
    rule_set_name       text DEFAULT NULL,
    evaluation_interval interval DEFAULT NULL,
    comments            text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    r record;
    v_rs_owner text;
    v_rs_name  text;
    v_user_rs  text := 'FALSE';
BEGIN
    c := dbms_scheduler.canon(create_chain.chain_name);
    PERFORM dbms_scheduler.check_new_(c.owner, c.obj);
    IF create_chain.rule_set_name IS NULL THEN
        v_rs_owner := c.owner;
        v_rs_name := 'SCHED_RULESET$' || nextval('dbms_scheduler.rule_set_seq_');
    ELSE
        r := dbms_scheduler.canon(create_chain.rule_set_name, c.owner);
        v_rs_owner := r.owner;
        v_rs_name := r.obj;
        v_user_rs := 'TRUE';
    END IF;
    INSERT INTO all_scheduler_chains (owner, chain_name, rule_set_owner, rule_set_name, number_of_rules,
                                      number_of_steps, enabled, evaluation_interval, user_rule_set, comments)
    VALUES (c.owner, c.obj, v_rs_owner, v_rs_name, 0, 0, 'FALSE',
            create_chain.evaluation_interval, v_user_rs, create_chain.comments);
END $$;

-- A chain that jobs run is kept unless FORCE: then those jobs are disabled.
CREATE PROCEDURE dbms_scheduler.drop_chain(
    chain_name text DEFAULT NULL,
    force      boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    item text;
    c    record;
BEGIN
    FOR item IN SELECT dbms_scheduler.split_list_(drop_chain.chain_name) LOOP
        c := dbms_scheduler.chain_(item);
        IF EXISTS (SELECT 1 FROM all_scheduler_jobs
                    WHERE job_type = 'CHAIN' AND job_action = dbms_scheduler.qname_(c.owner, c.obj)) THEN
            IF NOT coalesce(drop_chain.force, false) THEN
                RAISE EXCEPTION '%', format('ORA-27479: Cannot drop "%s.%s" because other objects depend on it', c.owner, c.obj);
            END IF;
            UPDATE all_scheduler_jobs SET enabled = 'FALSE', state = 'DISABLED'
             WHERE job_type = 'CHAIN' AND job_action = dbms_scheduler.qname_(c.owner, c.obj);
        END IF;
        DELETE FROM all_scheduler_chains WHERE owner = c.owner AND chain_name = c.obj;
    END LOOP;
END $$;

-- Adds the step, or makes an existing step of that name this kind of step
-- (its SKIP/PAUSE/RESTART flags are kept).
CREATE FUNCTION dbms_scheduler.put_step_(p_owner text, p_chain text, p_step text, p_type text,
                                         p_prog_owner text, p_prog_name text,
                                         p_sched_owner text, p_sched_name text,
                                         p_q_owner text, p_q_name text, p_q_agent text, p_condition text)
RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_chain_steps
       SET step_type = p_type,
           program_owner = p_prog_owner, program_name = p_prog_name,
           event_schedule_owner = p_sched_owner, event_schedule_name = p_sched_name,
           event_queue_owner = p_q_owner, event_queue_name = p_q_name, event_queue_agent = p_q_agent,
           event_condition = p_condition
     WHERE owner = p_owner AND chain_name = p_chain AND step_name = p_step;
    IF NOT FOUND THEN
        INSERT INTO all_scheduler_chain_steps (owner, chain_name, step_name, step_type,
                                               program_owner, program_name,
                                               event_schedule_owner, event_schedule_name,
                                               event_queue_owner, event_queue_name, event_queue_agent, event_condition)
        VALUES (p_owner, p_chain, p_step, p_type, p_prog_owner, p_prog_name, p_sched_owner, p_sched_name,
                p_q_owner, p_q_name, p_q_agent, p_condition);
    END IF;
    PERFORM dbms_scheduler.chain_counts_(p_owner, p_chain);
END $$;

-- A step that runs a program, or another chain (SUBCHAIN). As on the server,
-- the program need not exist yet.
CREATE PROCEDURE dbms_scheduler.define_chain_step(
    chain_name   text DEFAULT NULL,
    step_name    text DEFAULT NULL,
    program_name text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    p record;
    s text;
BEGIN
    c := dbms_scheduler.chain_(define_chain_step.chain_name);
    s := dbms_scheduler.simple_name_(define_chain_step.step_name);
    PERFORM dbms_scheduler.not_null_(define_chain_step.program_name, 'program_name');
    p := dbms_scheduler.canon(define_chain_step.program_name, c.owner);
    PERFORM dbms_scheduler.put_step_(c.owner, c.obj, s,
        CASE WHEN EXISTS (SELECT 1 FROM all_scheduler_chains WHERE owner = p.owner AND chain_name = p.obj)
             THEN 'SUBCHAIN' ELSE 'PROGRAM' END,
        p.owner, p.obj, NULL, NULL, NULL, NULL, NULL, NULL);
END $$;

-- A step that waits for the event of an event schedule.
CREATE PROCEDURE dbms_scheduler.define_chain_event_step(
    chain_name          text,
    step_name           text,
    event_schedule_name text)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    e record;
    s text;
BEGIN
    c := dbms_scheduler.chain_(define_chain_event_step.chain_name);
    s := dbms_scheduler.simple_name_(define_chain_event_step.step_name);
    PERFORM dbms_scheduler.not_null_(define_chain_event_step.event_schedule_name, 'event_schedule_name');
    e := dbms_scheduler.canon(define_chain_event_step.event_schedule_name, c.owner);
    PERFORM dbms_scheduler.put_step_(c.owner, c.obj, s, 'EVENT_SCHEDULE',
        NULL, NULL, e.owner, e.obj, NULL, NULL, NULL, NULL);
END $$;

-- A step that waits for an inline event: a condition on a queue.
CREATE PROCEDURE dbms_scheduler.define_chain_event_step(
    chain_name      text,
    step_name       text,
    event_condition text,
    queue_spec      text)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    q record;
    s text;
BEGIN
    c := dbms_scheduler.chain_(define_chain_event_step.chain_name);
    s := dbms_scheduler.simple_name_(define_chain_event_step.step_name);
    q := dbms_scheduler.queue_spec_(define_chain_event_step.queue_spec);
    PERFORM dbms_scheduler.put_step_(c.owner, c.obj, s, 'INLINE_EVENT',
        NULL, NULL, NULL, NULL, q.q_owner, q.q_name, q.agent, define_chain_event_step.event_condition);
END $$;

CREATE FUNCTION dbms_scheduler.need_step_(p_owner text, p_chain text, p_step text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM all_scheduler_chain_steps
                    WHERE owner = p_owner AND chain_name = p_chain AND step_name = p_step) THEN
        RAISE EXCEPTION '%', format('ORA-27432: step "%s" does not exist for chain %s',
                                    p_step, dbms_scheduler.qname_(p_owner, p_chain));
    END IF;
END $$;

CREATE PROCEDURE dbms_scheduler.drop_chain_step(
    chain_name text DEFAULT NULL,
    step_name  text DEFAULT NULL,
    force      boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c    record;
    item text;
    s    text;
BEGIN
    c := dbms_scheduler.chain_(drop_chain_step.chain_name);
    FOR item IN SELECT dbms_scheduler.split_list_(drop_chain_step.step_name) LOOP
        s := dbms_scheduler.simple_name_(item);
        PERFORM dbms_scheduler.need_step_(c.owner, c.obj, s);
        DELETE FROM all_scheduler_chain_steps WHERE owner = c.owner AND chain_name = c.obj AND step_name = s;
    END LOOP;
    PERFORM dbms_scheduler.chain_counts_(c.owner, c.obj);
END $$;

-- Adds a rule (named RULE$n when RULE_NAME is NULL) or alters the rule of
-- that name: as the rules engine alters a rule, a NULL condition, action or
-- comments keeps the rule's own. A new rule needs a condition and an action.
CREATE PROCEDURE dbms_scheduler.define_chain_rule(
    chain_name text DEFAULT NULL,
    condition  text DEFAULT NULL,
    action     text DEFAULT NULL,
    rule_name  text DEFAULT NULL,
    comments   text DEFAULT NULL)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c record;
    r record;
    v_owner text;
    v_name  text;
BEGIN
    c := dbms_scheduler.chain_(define_chain_rule.chain_name);
    IF define_chain_rule.rule_name IS NULL THEN
        v_owner := c.owner;
        SELECT 'RULE$' || (coalesce(max(substr(rule_name, 6)::integer), 0) + 1) INTO v_name
          FROM all_scheduler_chain_rules
         WHERE owner = c.owner AND chain_name = c.obj AND rule_name ~ '^RULE\$[0-9]{1,9}$';
    ELSE
        r := dbms_scheduler.canon(define_chain_rule.rule_name, c.owner);
        v_owner := r.owner;
        v_name := r.obj;
    END IF;
    UPDATE all_scheduler_chain_rules
       SET condition = coalesce(define_chain_rule.condition, condition),
           action = coalesce(define_chain_rule.action, action),
           comments = coalesce(define_chain_rule.comments, comments)
     WHERE owner = c.owner AND chain_name = c.obj AND rule_owner = v_owner AND rule_name = v_name;
    IF NOT FOUND THEN
        PERFORM dbms_scheduler.not_null_(define_chain_rule.condition, 'condition');
        PERFORM dbms_scheduler.not_null_(define_chain_rule.action, 'action');
        INSERT INTO all_scheduler_chain_rules (owner, chain_name, rule_owner, rule_name, condition, action, comments)
        VALUES (c.owner, c.obj, v_owner, v_name, define_chain_rule.condition, define_chain_rule.action,
                define_chain_rule.comments);
    END IF;
    PERFORM dbms_scheduler.chain_counts_(c.owner, c.obj);
END $$;

CREATE PROCEDURE dbms_scheduler.drop_chain_rule(
    chain_name text DEFAULT NULL,
    rule_name  text DEFAULT NULL,
    force      boolean DEFAULT false)
LANGUAGE plpgsql AS $$
#variable_conflict use_column
DECLARE
    c    record;
    r    record;
    item text;
BEGIN
    c := dbms_scheduler.chain_(drop_chain_rule.chain_name);
    FOR item IN SELECT dbms_scheduler.split_list_(drop_chain_rule.rule_name) LOOP
        r := dbms_scheduler.canon(item, c.owner);
        DELETE FROM all_scheduler_chain_rules
         WHERE owner = c.owner AND chain_name = c.obj AND rule_owner = r.owner AND rule_name = r.obj;
        IF NOT FOUND THEN
            RAISE EXCEPTION '%', format('ORA-24147: rule %s does not exist', dbms_scheduler.qname_(r.owner, r.obj));
        END IF;
    END LOOP;
    PERFORM dbms_scheduler.chain_counts_(c.owner, c.obj);
END $$;

-- Sets a step attribute on each step of the (comma-separated) STEP_NAME.
CREATE FUNCTION dbms_scheduler.alter_steps_(p_chain text, p_steps text, p_attr text, p_value text) RETURNS void
LANGUAGE plpgsql AS $$
DECLARE
    c    record;
    item text;
    s    text;
    a    text := upper(btrim(p_attr));
    v    text;
    v2   text;
    r    record;
BEGIN
    c := dbms_scheduler.chain_(p_chain);
    IF a IN ('PAUSE', 'SKIP', 'RESTART_ON_RECOVERY', 'RESTART_ON_FAILURE') THEN
        IF p_value IS NULL OR upper(btrim(p_value)) NOT IN ('TRUE', 'FALSE') THEN
            PERFORM dbms_scheduler.invalid_value_(p_value, a);
        END IF;
        v := upper(btrim(p_value));
    ELSIF a = 'CREDENTIAL_NAME' THEN
        IF p_value IS NOT NULL THEN
            r := dbms_scheduler.canon(p_value);
            PERFORM dbms_scheduler.need_(r.owner, r.obj, 'CREDENTIAL');
            v := r.owner;
            v2 := r.obj;
        END IF;
    ELSIF a IN ('DESTINATION_NAME', 'DESTINATION') THEN
        IF p_value IS NOT NULL THEN
            r := dbms_scheduler.job_destination_(p_value);
            v := r.d_name;
        END IF;
    ELSE
        RAISE EXCEPTION '%', format('ORA-27469: %s is not a valid chain step attribute', a);
    END IF;
    FOR item IN SELECT dbms_scheduler.split_list_(p_steps) LOOP
        s := dbms_scheduler.simple_name_(item);
        PERFORM dbms_scheduler.need_step_(c.owner, c.obj, s);
        IF a = 'CREDENTIAL_NAME' THEN
            UPDATE all_scheduler_chain_steps SET credential_owner = v, credential_name = v2
             WHERE owner = c.owner AND chain_name = c.obj AND step_name = s;
        ELSIF a IN ('DESTINATION_NAME', 'DESTINATION') THEN
            UPDATE all_scheduler_chain_steps SET destination = v
             WHERE owner = c.owner AND chain_name = c.obj AND step_name = s;
        ELSE
            EXECUTE format('UPDATE all_scheduler_chain_steps SET %I = $1 WHERE owner = $2 AND chain_name = $3 AND step_name = $4',
                           lower(a))
              USING v, c.owner, c.obj, s;
        END IF;
    END LOOP;
END $$;

CREATE PROCEDURE dbms_scheduler.alter_chain(
    chain_name text,
    step_name  text,
    attribute  text,
    value      boolean)
LANGUAGE plpgsql AS $$
BEGIN
    PERFORM dbms_scheduler.alter_steps_(alter_chain.chain_name, alter_chain.step_name, alter_chain.attribute,
                                        CASE WHEN alter_chain.value THEN 'TRUE' WHEN NOT alter_chain.value THEN 'FALSE' END);
END $$;

CREATE PROCEDURE dbms_scheduler.alter_chain(
    chain_name text,
    step_name  text,
    attribute  text,
    char_value text)
LANGUAGE plpgsql AS $$
BEGIN
    PERFORM dbms_scheduler.alter_steps_(alter_chain.chain_name, alter_chain.step_name, alter_chain.attribute,
                                        alter_chain.char_value);
END $$;

CREATE PROCEDURE dbms_scheduler.chain_enable_(p_owner text, p_name text, p_enable boolean, p_force boolean)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE all_scheduler_chains SET enabled = CASE WHEN p_enable THEN 'TRUE' ELSE 'FALSE' END
     WHERE owner = p_owner AND chain_name = p_name;
END $$;

CREATE PROCEDURE dbms_scheduler.chain_attr_(p_owner text, p_name text, p_attr text,
                                            v dbms_scheduler.attr_value_, p_value2 text)
LANGUAGE plpgsql AS $$
DECLARE
    t text := dbms_scheduler.val_text_(v);
    r record;
BEGIN
    CASE p_attr
    WHEN 'RULE_SET_NAME' THEN
        IF t IS NULL THEN
            UPDATE all_scheduler_chains
               SET rule_set_owner = p_owner,
                   rule_set_name = 'SCHED_RULESET$' || nextval('dbms_scheduler.rule_set_seq_'),
                   user_rule_set = 'FALSE'
             WHERE owner = p_owner AND chain_name = p_name;
        ELSE
            r := dbms_scheduler.canon(t, p_owner);
            UPDATE all_scheduler_chains SET rule_set_owner = r.owner, rule_set_name = r.obj, user_rule_set = 'TRUE'
             WHERE owner = p_owner AND chain_name = p_name;
        END IF;
    END CASE;
END $$;
