package oracle.dbtools.scheduler.editors.chain;

/**
 * A node of a chain graph. ChainGraphModel keeps a map of these by name.
 */
public class ChainNode {
}
