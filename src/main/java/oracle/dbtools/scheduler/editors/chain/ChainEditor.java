package oracle.dbtools.scheduler.editors.chain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

/**
 * Chain editor: shows the steps and rules of a chain as a graph. It opens read-only; the
 * read-only toggle switches it to editable, where the graph's popup also offers create and delete.
 */
public class ChainEditor extends ViewerEditor {

	/** Command IDs, shared with the other scheduler editors' refresh and read-only actions. */
	static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_Editor");
	static final int READ_ONLY_MODE_CMD_ID = Ide.findOrCreateCmdID("READ_ONLY_MODE_CMD_ID");

	private ChainGraphModel model = null;
	private ChainGraphViewer chainGraphViewer = null;
	private boolean editable = false;

	/** Refresh action: reloads the chain from the database. */
	private IdeAction _refreshAction =
		IdeAction.get(REFRESH_EDITOR_CMD_ID, null,
			StringUtils.stripMnemonic(Messages.getString("ChainEditor.0")), null,
			StringUtils.getMnemonicKeyCode(Messages.getString("ChainEditor.0")),
			OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this);

	/**
	 * Read-only toggle. Controller is in <code>ChainEditorReadOnlyModeActionController</code>. The
	 * graph's popup menu shows it as its first item.
	 */
	IdeAction _editAction;

	public ChainEditor() {
		_refreshAction.addController(new Controller() {
			public boolean handleEvent(IdeAction action, Context context) {
				updateContent(true);
				return true;
			}

			public boolean update(IdeAction action, Context context) {
				action.setEnabled(true);
				return true;
			}
		});

		_editAction = IdeAction.get(READ_ONLY_MODE_CMD_ID, null,
			StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE")), null,
			StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE")),
			RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"), null, true).newLocalAction(this);
		_editAction.addController(new ChainEditorReadOnlyModeActionController());
	}

	/**
	 * Builds the graph viewer for the chain of the context node, and the toolbar, once.
	 */
	@Override
	protected JComponent createViewerUI() {
		if (chainGraphViewer == null) {
			Node node = getContext().getNode();
			if (node instanceof ViewerNode) {
				DBObject dbObject = ((ViewerNode) node).getDBObject();
				model = new ChainGraphModel(dbObject.getObjectName());
				chainGraphViewer = new ChainGraphViewer(model, dbObject, this, this);
				// Edges are drawn by dragging only in editable mode.
				chainGraphViewer.getGraphComponent().setConnectable(editable);

				/* toolbar */
				Toolbar toolbar = getToolbar();
				toolbar.add(_refreshAction).setName("ChainEditorToolbarRefresh");
				// The selected state shows the broken-edit icon: the editor is read-only.
				final ToggleToolButton roToggle = new ToggleToolButton(_editAction);
				roToggle.setSelectedIcon(RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"));
				roToggle.setIcon(RaptorImagesArb.getIcon("EDIT_CODE_WRITE"));
				roToggle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (roToggle.isSelected()) {
							roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
						} else {
							roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
						}
					}
				});
				toolbar.add(roToggle).setName("ChainEditorToolbarEdit");
				// Sets the toggle's state and label for the read-only start.
				_editAction.updateAction(getContext());
			}
		}
		return chainGraphViewer == null ? null : chainGraphViewer.getGui();
	}

	/**
	 * Reloads the chain's steps and rules in the background and then redraws the graph. The flag
	 * is ignored. Nothing happens unless the context node is a ViewerNode.
	 */
	@Override
	protected void updateContent(boolean refresh) {
		Node node = getContext().getNode();
		if (node instanceof ViewerNode && chainGraphViewer != null) {
			final DBObject dbObject = ((ViewerNode) node).getDBObject();
			final ChainEditorDBTask task = new ChainEditorDBTask(dbObject);
			task.getDescriptor().addListener(new RaptorTaskAdapter() {
				public void taskFailed(RaptorTaskEvent event) {
					Logger.getLogger(ChainEditor.class.getName()).log(Level.SEVERE,
						event.getThrowable().getLocalizedMessage(), event.getThrowable());
				}

				public void taskFinished(RaptorTaskEvent event) {
					final ChainGraphModel loaded = task.getResult();
					if (loaded != null) {
						// The viewer's model is only changed and drawn on the Swing thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								model.clear();
								model.getStepDataMap().putAll(loaded.getStepDataMap());
								model.getRuleDataList().addAll(loaded.getRuleDataList());
								// A chain without steps is not drawn by setTopology(DBObject), which
								// only binds the viewer to it: it is drawn as its BEGIN node alone.
								if (!chainGraphViewer.setTopology(dbObject)) {
									chainGraphViewer.setTopology();
								}
							}
						});
					}
				}
			});
			RaptorTaskManager.getInstance().addTask(task);
		}
	}

	public ChainGraphViewer getChainGraphViewer() {
		return chainGraphViewer;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * The graph's popup reads the mode each time it opens; dragging edges follows it here.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (chainGraphViewer != null) {
			chainGraphViewer.getGraphComponent().setConnectable(editable);
		}
		_editAction.updateAction(getContext());
	}

	@Override
	protected void cleanUp() {
	}

	@Override
	public Object getPrintable() {
		return null;
	}

	/**
	 * Reads the chain's steps (template SELECT_CHAIN_STEPS) and rules (template
	 * SELECT_CHAIN_RULES) into a new model, with the binds OWNER and CHAIN_NAME. The result is
	 * null when no connection can be obtained.
	 */
	private static class ChainEditorDBTask extends DatabaseQueryTask<ChainGraphModel> {
		private DBObject dbObject;

		ChainEditorDBTask(DBObject dbObject) {
			super(Messages.getString("ChainEditor.1"), IRaptorTaskRunMode.IDE_STATUSBAR, false, false);
			this.dbObject = dbObject;
		}

		public String getConnectionName() {
			return dbObject.getConnectionName();
		}

		public String getQuery() {
			return Messages.getString("ChainEditor.1");
		}

		@Override
		protected ChainGraphModel doWork() throws TaskException {
			Connection conn;
			try {
				conn = DBUtil.getConnectionResolver().getConnection(getConnectionName());
			} catch (Exception e) {
				return null;
			}
			DBUtil.getConnectionResolver().lock(conn);
			try {
				DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
				String version = dbObject.getDBVersion();
				HashMap<String, String> binds = new HashMap<String, String>();
				binds.put("OWNER", dbObject.getSchemaName());
				binds.put("CHAIN_NAME", dbObject.getObjectName());
				DBUtil dbUtil = DBUtil.getInstance(conn);
				// errors are raised so they reach this task
				dbUtil.setRaiseError(true);

				ChainGraphModel loaded = new ChainGraphModel(dbObject.getObjectName());
				ResultSetWrapper rsw = dbUtil.executeQuery(gen.generate(version, "SELECT_CHAIN_STEPS", null), binds);
				try {
					ResultSet rs = rsw.getResultSet();
					while (rs.next()) {
						loaded.addStep(rs.getString("STEP_NAME"), rs.getString("STEP_TYPE"), rs.getString("PROGRAM_OWNER"),
							rs.getString("PROGRAM_NAME"), rs.getString("EVENT_SCHEDULE_NAME"), rs.getString("OWNER"),
							rs.getString("SKIP"), rs.getString("PAUSE"), rs.getString("RESTART_ON_FAILURE"),
							rs.getString("CHAIN_NAME"));
					}
				} finally {
					rsw.close();
				}

				rsw = dbUtil.executeQuery(gen.generate(version, "SELECT_CHAIN_RULES", null), binds);
				try {
					loaded.fillRuleDataList(rsw.getResultSet());
				} finally {
					rsw.close();
				}
				return loaded;
			} catch (Throwable t) {
				throw new TaskException(t);
			} finally {
				DBUtil.getConnectionResolver().unlock(conn);
			}
		}
	}
}
