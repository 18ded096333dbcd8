package oracle.dbtools.scheduler.panels;

/**
 * The mode a property panel is shown in: creating a new object, updating an existing one, or
 * only viewing it.
 */
public enum PanelType {
    CREATE,
    UPDATE,
    VIEW
}
