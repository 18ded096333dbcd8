/*
 * Builds a modal update dialog around a program property panel in UPDATE mode, bound to the
 * caller's model and controller. The dialog takes its title and icon from scheduler resource
 * strings, offers OK, Cancel and Help buttons, and registers a help topic on the panel.
 */
package oracle.dbtools.scheduler.dialogs.program;

import java.awt.Frame;
import java.awt.Toolkit;
import java.net.URL;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelController;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.ide.help.HelpSystem;

/**
 * Dialog for editing an existing program.
 */
public class ProgramEditorDialog extends JEWTDialog
{
	/**
	 * The panel is kept as the dialog's content and as the component the help topic is registered
	 * on.
	 */
	private ProgramPropertyPanel programPropertyPanel;

	/**
	 * The program panel in UPDATE mode over the given model copy.
	 */
	public ProgramEditorDialog(Frame parent, ProgramPropertyPanelModel model, ProgramPropertyPanelController controller) {
		super(parent, SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE"));
		programPropertyPanel = new ProgramPropertyPanel(PanelType.UPDATE, model, controller);
		setContent(programPropertyPanel);
		// The resource string is a path, resolved relative to this class's package unless it
		// starts with a slash; getResource gives null when nothing is found there.
		URL url =
		  ProgramEditorDialog.class.getResource(SchedulerArb.getString("PROGRAMUPDATEDIALOG_PRODUCT_ICON"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(url));
		setModal(true);
		setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);

		// register help topic
		HelpSystem.getHelpSystem().registerTopic(programPropertyPanel, "f1_updateProgramDialog_html");

		// initialize the dialog size
		setPreferredSize(800, 640);
	}
}
