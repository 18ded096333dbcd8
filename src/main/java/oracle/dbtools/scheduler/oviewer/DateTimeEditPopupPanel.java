/*
 * Popup cell editor that shows a date editor and a Today button for one timestamp value and turns
 * the edited value back into Oracle timestamp text. Incoming values are normalised by decodeDate
 * into a Timestamp: Java dates are converted directly, and anything else is evaluated on the
 * database, first as a SQL expression and then as a TO_TIMESTAMP literal. If all of that fails,
 * the current time is used. The editor's display pattern comes from the connection's NLS timestamp
 * format, or from sqlDateFormat when one is given, translated into a Java pattern. On output,
 * getTimestampLit formats the calendar in that Oracle pattern after a database round trip shows
 * the pattern parses, and falls back to a numeric-only form of the pattern.
 */
package oracle.dbtools.scheduler.oviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.bali.ewt.dateEditor.DateEditor;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.celleditor.popups.AbstractPopupCellEditor;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.i18n.text.OraSimpleDateFormat;
import oracle.ide.util.ResourceUtils;

/**
 * Panel to edit dates and/or times.
 * 
 */
public class DateTimeEditPopupPanel extends AbstractPopupCellEditor
{

	/**
	 * Prefix and suffix that genTimestampExpression(String, String) wraps around the quoted text
	 * and optional format.
	 */
	public static final String TIMESTAMP_STRING_PREFIX = "TO_TIMESTAMP(";
	public static final String TIMESTAMP_STRING_SUFFIX = ")";
	
	/**
	 * Replaced on every rebuild of the panel; it stays null when createDateEditor obtains no
	 * timestamp format.
	 */
	protected DateEditor	dateEditor	= null;
	protected JButton		setTodayButton  = new JButton();
	protected JButton		setNullButton   = new JButton();
    protected JButton       setSysdateButton = new JButton();
	/**
	 * Created once and kept across rebuilds; getButtonPanel adds the Today button to it again each
	 * time.
	 */
	protected JPanel		buttonPanel     = new JPanel( new GridBagLayout() );
	  
	/**
	 * Drives isEditable and the Today button's enabled state, which is read only when the panel is
	 * rebuilt.
	 */
	protected boolean  _canChange = false;
    /**
     * Oracle pattern applied over the session timestamp format in getOraTIMESTAMPFormat; null
     * keeps the session format.
     */
    protected String sqlDateFormat = null;
	
	/**
	 * Constructor - Default property setting.
	 */
	public DateTimeEditPopupPanel()
	{
		// Builds no panel, so dateEditor stays null until setValue is called.
		super();
	}

	/**
	 * Constructor for frame and popup.
	 * 
	 * @param value
	 *            Date/datetime value.
	 * @param canChange
	 *            Flag to set changeable property.
	 * @param con
	 *            Connection used to evaluate timestamps.
	 */
	public DateTimeEditPopupPanel( Object value, boolean canChange, Connection con )
	{
		// The fields are set before the panel is built, because building it decodes the value and
		// reads the format on the connection.
		_canChange = canChange;
		_con = con;
		createDateTimeEditPanel( decodeDate( value ) );
	}

	/**
     * Constructor for frame and popup.
     * 
     * @param value
     *            Date/datetime value.
     * @param sqlDateFormat
     *            Oracle format pattern to apply, or null for the default.
     * @param canChange
     *            Flag to set changeable property.
     * @param con
     *            Connection used to evaluate timestamps.
     */
    public DateTimeEditPopupPanel( Object value, String sqlDateFormat, boolean canChange, Connection con )
    {
        _canChange = canChange;
        _con = con;
        // Must be assigned before createDateTimeEditPanel, or the display pattern would come from
        // the session format.
        this.sqlDateFormat = sqlDateFormat;
        createDateTimeEditPanel( decodeDate( value ) );
    }
    
    /**
     * Always returns a non-null Timestamp. For example, a null value makes value.toString() throw;
     * the catch below logs it and the current time is used. Empty text gives null from
     * evalTimestampText, which also ends in the current time.
     */
    private Timestamp decodeDate(Object value)
    {
        Timestamp storedDateTime = null;

        // Unwrapped first so that the java.util.Date branch below handles it.
        if (value instanceof oracle.sql.DATE) {
            value = ((oracle.sql.DATE) value).dateValue();

        }

        // Timestamp is a subclass of Date, so it is excluded here; the next branch then keeps its
        // nanoseconds instead of copying only the milliseconds.
        if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
            storedDateTime = new Timestamp(((java.util.Date) value).getTime());
        }
        else if ( value instanceof Timestamp )
        {
            storedDateTime = (Timestamp) value;
        }
        else
        {
            // Any other object is treated as SQL text. For example, "SYSDATE + 1" is evaluated
            // directly, while text in the session format is retried as TO_TIMESTAMP.
            try {
                storedDateTime = evalTimestampText(value.toString());
            }
            catch ( Exception e )
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }

        if ( storedDateTime == null )
        {
            java.util.Date now = new java.util.Date();
            storedDateTime = new Timestamp(now.getTime());
        }
        
        return storedDateTime;
    }
    
	/**
	 * Create date, time entry panel.
	 * 
	 * @param datetime
	 *            Date/time value.
	 */
	private void createDateTimeEditPanel( Timestamp datetime )
	{
		// setValue rebuilds this same panel, so the old children are removed before the new ones
		// are added.
		removeAll();
		setLayout( new GridBagLayout() );
		GridBagConstraints gridBagCon = new GridBagConstraints();

		// Row 0 holds the date editor across two columns and stretches it horizontally only.
		gridBagCon.gridx = GridBagConstraints.RELATIVE;
		gridBagCon.gridy = GridBagConstraints.RELATIVE;
		gridBagCon.fill = GridBagConstraints.BOTH; 
		gridBagCon.weightx = 1.0D;
		gridBagCon.weighty = 0D;
        gridBagCon.gridheight = 1;
        gridBagCon.gridwidth = 2;

		createDateEditor( datetime );
		add( dateEditor, gridBagCon);

        // Row 1 holds the button panel at its natural size, with a 5-pixel gap above it.
        gridBagCon.fill = GridBagConstraints.NONE;
        gridBagCon.gridwidth = 1;
        gridBagCon.gridy = 1;
        gridBagCon.weightx = 0d;
        gridBagCon.insets = new Insets(5,0,0,0);
        add( getButtonPanel(), gridBagCon );
    }

    /**
     * create date editor with date data
     * 
     * @param datetime
     */
    private void createDateEditor( Timestamp datetime )
    {
        // Converts the Oracle NLS pattern into a Java SimpleDateFormat. If the pattern cannot be
        // obtained, the method returns without replacing dateEditor. If Java rejects the converted
        // pattern, the full date-time style of the same locale is used instead. The editor uses
        // the Oracle format's calendar.
        OraSimpleDateFormat oraTimestampFormat = null;
        
        try{
            oraTimestampFormat = getOraTIMESTAMPFormat();
        }catch(Exception ex){
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);                
        }
        
        if (oraTimestampFormat == null)
            return;
        
        String pattern = oraTimestampFormat.toPattern();
        
        // For example, "DD-MON-RR HH.MI.SSXFF AM" becomes "dd-MMM-yy hh.mm.ss.S a".
        pattern = convertToSimplifiedDateFormat(pattern, true);
        
        SimpleDateFormat sdf = null;
        try{
            sdf = new SimpleDateFormat(pattern, oraTimestampFormat.getLocale());
        }catch(Exception ex){
            sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.FULL, oraTimestampFormat.getLocale());
        }
        
        dateEditor = new DateEditor(datetime, oraTimestampFormat.getCalendar(), sdf);
    }
    
	@Override
	public JComponent getDefaultComponent()
	{
		return dateEditor;
	}

	/**
	 * Button panel.
	 * */
	protected JPanel getButtonPanel()
	{
        // The Today button sits in the single cell of buttonPanel, with 5-pixel insets above and
        // to the right.
        buttonPanel.add(getSetTodayButton(),
                new GridBagConstraints( 0, 0, 1, 1, 0D, 0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                        5, 0, 0, 5 ), 0, 0 ) );
		return buttonPanel;
	}

	/**
	 * Button Today.
	 * */
	protected JButton getSetTodayButton()
	{
	    ResourceUtils.resButton(setTodayButton, Messages.getString("DateTimeEditPanel.1")); //$NON-NLS-1$
	    // The panel is rebuilt on each setValue; the button keeps the one listener added first.
	    if (setTodayButton.getActionListeners().length == 0)
		setTodayButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ae )
			{
				// Replaces the editor's calendar with one for the current moment, in the default
				// time zone and locale.
				dateEditor.setCalendar( Calendar.getInstance() );
			}
		} );
        // Reads _canChange each time the panel is rebuilt, so setEditable takes effect at the next
        // setValue.
        setTodayButton.setEnabled(_canChange);
		return setTodayButton;
	}

	/**
	 * Button Null
	 * */
	protected JButton getSetNullButton()
	{
	    ResourceUtils.resButton(setNullButton, Messages.getString("DateTimeEditPanel.2")); //$NON-NLS-1$
	    setNullButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ae )
			{
				dateEditor.setDate( null );
			}
		} );
		return setNullButton;
	}
	
	/**
	 * Get the extracted date.
	 */
	public java.sql.Date getDate()
	{
		return new java.sql.Date( dateEditor.getDate().getTime() );
	}

	/**
	 * Get the extracted timestamp.
	 */
	public Timestamp getTimestamp()
	{
		// Built from the calendar's milliseconds, so the precision is at most one millisecond.
		return new Timestamp( dateEditor.getCalendar().getTimeInMillis() );
	}
	
	/**
	 * Returns formatted literal text, the same as getValue, not a TO_TIMESTAMP expression.
	 */
	public String getTimestampStr()
	{
		return getTimestampLit();
	}

	/**
	 * Builds TO_TIMESTAMP('text', 'pattern') in the session format and test-runs it on the
	 * database. If the database rejects it, it rebuilds the expression with the numeric-only
	 * pattern, and that version is not tested. The result is null when no format is available or
	 * an error occurs before an expression is built.
	 */
	public String getTimestampExpr()
	{
	    String t = null;

	    Calendar c = dateEditor.getCalendar();

        try
        {
            OraSimpleDateFormat f = getOraTIMESTAMPFormat();
            
            t = genTimestampExpression( c, f );
            
            try
            {
                evalTimestampExpression( t );
            }
            catch (Exception e )
            {
                t = genTimestampExpression( c, f, convertToNumericOnlyFormat(f.toPattern()) );
            }
        }
        catch ( Exception e1 )
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
        }

        return t;
	}
	
	/**
	 * Picks the first pattern whose TO_TIMESTAMP round trip succeeds (the session pattern, then
	 * its numeric-only form) and formats the calendar with that pattern. It returns null when
	 * neither pattern passes or no format can be obtained; each failure is only logged.
	 */
	public String getTimestampLit()
	{
	    String t = null;
	    Calendar c = dateEditor.getCalendar();
	    
	    try
        {
	        OraSimpleDateFormat f = null;
	        
	        OraSimpleDateFormat df = getOraTIMESTAMPFormat();
	        
	        try
	        {
                String e = genTimestampExpression( c, df );
                if ( e != null )
                {
                    evalTimestampExpression( e );
                    f = df;
                }
	        }
	        catch ( Exception e1 )
	        {
	            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
	        }

	        if ( f == null )
	        {
                try
                {
                    String e = genTimestampExpression( c, df, convertToNumericOnlyFormat(df.toPattern()) );

                    if ( e != null )
                    {
                        evalTimestampExpression( e );
                        // Works on a clone, so applying the numeric pattern does not change df.
                        f = (OraSimpleDateFormat) df.clone();
                        f.applyPattern( convertToNumericOnlyFormat(df.toPattern()) );
                    }
                }
                catch ( Exception e1 )
                {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                }
	        }
            
	        if ( f != null )
	        {
	            // Plain text in the chosen pattern, with no TO_TIMESTAMP wrapper.
	            t = f.format( new Timestamp(c.getTimeInMillis()) );
	        }
        }
        catch ( Exception e1 )
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
        }
	    
	    return t;
	}
	
	/**
	 * This is the editor's own calendar, not a copy, so changes to it show up in the editor.
	 */
	public Calendar getCalendar()
	{
		return dateEditor.getCalendar();
	}

	public void dismissPopupEditor()
	{
	}

	public JComponent getComponent()
	{
		return this;
	}

	public String getHelpTopicId()
	{
		return "f1_extendeddataedit_html";
	}

	/**
	 * This is the text from getTimestampLit and may be null when no pattern round-trips.
	 */
	public Object getValue()
	{
		return getTimestampLit();
	}

	public boolean isEditable()
	{
		return _canChange;
	}

	/**
	 * Always false; this editor never reports a null value.
	 */
	public boolean isNULL()
	{
		return false;
	}

	public void setEditable( boolean editable )
	{
		_canChange = editable;
	}

	public void setValue( Object value )
	{
		createDateTimeEditPanel( decodeDate(value) );
	}

	/**
	 * Always null, so no value is ever rejected here.
	 */
	public String validateValue()
	{
		return null;
	}
	
	/**
	 * Lowercases an Oracle pattern and rewrites its elements as Java ones. The order of the steps
	 * matters. "month" is handled before "mon". "mm" becomes "MM" before "mi" becomes "mm", so
	 * minutes are not read as months. The replacements are uppercase, so later lowercase checks
	 * cannot match them again. isEN only chooses z or Z for TZR, and createDateEditor passes true.
	 */
	private String convertToSimplifiedDateFormat(String pattern, boolean isEN){
        String ret = pattern.toLowerCase();
        
        if(ret.contains("month"))
            ret = ret.replace("month", "MMMMM");
        if(ret.contains("mon"))
            ret = ret.replace("mon", "MMM");
        if(ret.contains("mm"))
            ret = ret.replace("mm", "MM");
        if(ret.contains("dy"))
            ret = ret.replace("dy", "EEE");
        if(ret.contains("day"))
            ret = ret.replace("day", "EEE");
        if(ret.contains("ddd"))
            ret = ret.replace("ddd", "D");
        if(ret.contains("rr"))
            ret = ret.replace("rr", "yy");
        if(ret.contains("syyyy"))
            ret = ret.replace("syyyy", "-yyyy");
        if(ret.contains("hh12"))
            ret = ret.replace("hh12", "hh");
        if(ret.contains("hh24"))
            ret = ret.replace("hh24", "HH");
        // For example, after the earlier steps "hh.mi" becomes "hh.mm".
        if(ret.contains("mi"))
            ret = ret.replace("mi", "mm");
        if(ret.contains("a.m.") || ret.contains("am")){
            if(ret.contains("a.m."))
                ret = ret.replace("a.m.", "a");
            else
                ret = ret.replace("am", "a");
        }
        if(ret.contains("p.m.") || ret.contains("pm")){
            if(ret.contains("p.m."))
                ret = ret.replace("p.m.", "a");
            else
                ret = ret.replace("pm", "a");
        }
        if(ret.contains("ff"))
            ret = ret.replace("ff", "S");
        if(ret.contains("tzr"))
            ret = ret.replace("tzr", (isEN?"z":"Z"));
        // Turns the Oracle radix marker before the fractional seconds into a literal dot: "ssxS"
        // becomes "ss.S".
        if(ret.contains("x"))
            ret = ret.replace("x", ".");
        
        return ret;
    }

    /**
     * Uppercases the pattern and turns month and day names into digits, and the hour into 24-hour
     * form. For example, "DD-MON-RR HH.MI.SSXFF AM" becomes "DD-MM-RR HH24.MI.SSXFF " (with a
     * trailing space left by AM).
     */
    private String convertToNumericOnlyFormat(String fmt)
    {
        String s = fmt.toUpperCase();
        
        if (s.contains("MONTH")) //$NON-NLS-1$
            s = s.replace("MONTH", "MM"); //$NON-NLS-1$ //$NON-NLS-2$
        if (s.contains("MON"))     //$NON-NLS-1$
            s = s.replace("MON", "MM");  //$NON-NLS-1$ //$NON-NLS-2$
        if (s.contains("DY"))     //$NON-NLS-1$
            s = s.replace("DY", "DD");  //$NON-NLS-1$ //$NON-NLS-2$
        if (s.contains("DAY"))   //$NON-NLS-1$
            s = s.replace("DAY", "DD"); //$NON-NLS-1$ //$NON-NLS-2$
        if (s.contains("HH12")) //$NON-NLS-1$
            s = s.replace("HH12", "HH24");//$NON-NLS-1$ //$NON-NLS-2$
        // The lookahead skips hours that are already HH24, so HH12 converted above does not become
        // HH2424.
        if (s.contains("HH"))//$NON-NLS-1$
            s = s.replaceAll("HH(?!24)", "HH24");//$NON-NLS-1$ //$NON-NLS-2$
        // Meridian markers are dropped, because the hour is now in 24-hour form; TZR is dropped
        // below as well.
        if (s.contains("A.M.") || s.contains("AM"))//$NON-NLS-1$ //$NON-NLS-2$
        {
            if (s.contains("A.M."))//$NON-NLS-1$
                s = s.replace("A.M.", "");//$NON-NLS-1$ //$NON-NLS-2$
            else
                s = s.replace("AM", "");//$NON-NLS-1$ //$NON-NLS-2$
        }
        if (s.contains("P.M.") || s.contains("PM"))//$NON-NLS-1$ //$NON-NLS-2$
        {
            if (s.contains("P.M."))//$NON-NLS-1$
                s = s.replace("P.M.", "");
            else
                s = s.replace("PM", "");
        }
        if (s.contains("TZR")) //$NON-NLS-1$
            s = s.replace("TZR", ""); //$NON-NLS-1$ //$NON-NLS-2$

        return s;
    }

    public void setPopupDialog( JEWTDialog d )
    {
        //NOOP
    }
	
	/**
	 * Tries the text as an expression, then as TO_TIMESTAMP in the session pattern, then in its
	 * numeric-only form. If all three fail, it throws the first SQLException. With no session
	 * format, both retries produce a null expression, which evaluates to null instead of throwing.
	 */
	private Timestamp evalTimestampText(String x) throws SQLException, ParseException
	{
	    if ( x == null || x.length() == 0 )
	    {
	        return null;
	    }
	    else
        {
	        try
	        {
	            return evalTimestampExpression(x);
	        }
	        catch ( SQLException e1 )
	        {
	            /*
	             * The text may not be a valid expression on its own; retry it as
	             * a literal in the session timestamp format, then in the
	             * numeric-only variant of that format.
	             */
	            
	            OraSimpleDateFormat f = getOraTIMESTAMPFormat();
	            
	            try
	            {                    
                    return evalTimestampExpression(genTimestampExpression( x, f ));
	            }
	            catch ( Exception e2 )
	            {
	                try{
	                    return evalTimestampExpression(genTimestampExpression( x, f, convertToNumericOnlyFormat(f.toPattern()) ));
	                }catch(SQLException e3){
	                    throw e1; 
	                }catch(ParseException e4){
	                    throw e1; 
	                }
	            }
	        }
        }
	}
	
	/**
	 * Runs the expression in an anonymous PL/SQL block and reads the result as an OUT parameter.
	 * Casting through TIMESTAMP WITH LOCAL TIME ZONE moves zoned values into the session time
	 * zone, and the cast to TIMESTAMP then removes the zone. Empty or null text gives null without
	 * a database call.
	 */
	private Timestamp evalTimestampExpression(String x) throws SQLException
	{
	    
	    if ( x == null || x.length() == 0 )
	    {
	        return null;
	    }
    
        // The extra parentheses let x be any expression. For example, SYSDATE gives "BEGIN ? :=
        // CAST(CAST((SYSDATE) AS ...) AS TIMESTAMP); END;".
        String e = "BEGIN ? := CAST(CAST((" + x + ") AS TIMESTAMP WITH LOCAL TIME ZONE) AS TIMESTAMP); END;";
        
        CallableStatement s = getConnection().prepareCall(e);
        try
        {
            s.registerOutParameter( 1, java.sql.Types.TIMESTAMP );
            s.execute();
            Timestamp t = s.getTimestamp( 1 );
            return t;
        }
        finally
        {
            try
            {
                // Closed in finally whether or not execute succeeds; a failure to close is ignored
                // so it cannot hide the result or the original error.
                s.close();
            }
            catch ( SQLException ignored )
            {
            }            
        }
	}
	
	/**
	 * Applies formatPattern to a clone of f, or to a fresh session format when f is null, so the
	 * caller's format is not changed. A null pattern uses f unchanged.
	 */
	private String genTimestampExpression(Calendar c, OraSimpleDateFormat f, String formatPattern) throws ParseException
	{
	    if (formatPattern != null)
	    {
	        if( f == null ){
	            f = getOraTIMESTAMPFormat();
	        }else{
	            f = (OraSimpleDateFormat) f.clone();
	        }

	        if (f != null)
	            f.applyPattern(formatPattern);
	    }

        return genTimestampExpression( c, f );
	}

	/**
	 * A null calendar gives the SQL literal NULL, and a null format gives null. Otherwise the
	 * moment is formatted with f and wrapped with f's own pattern.
	 */
	private String genTimestampExpression(Calendar c, OraSimpleDateFormat f) throws ParseException
	{
	    if ( c == null)
	    {
	        return "NULL";
	    }
	    else if ( f != null )
        {
            Timestamp ts = new Timestamp(c.getTimeInMillis());
            String s = f.format( ts );
            s = genTimestampExpression(s, f);
            return s;
        }
	    
	    return null;
	}
	
    private String genTimestampExpression(String x, OraSimpleDateFormat f, String formatPattern) throws ParseException
    {
        if (formatPattern != null)
        {
            if( f == null ){
                f = getOraTIMESTAMPFormat();
            }else{
                f = (OraSimpleDateFormat) f.clone();
            }

            if (f != null)
                f.applyPattern(formatPattern);
        }

        return genTimestampExpression( x, f );
    }
    
    /**
     * Uses f's pattern as the TO_TIMESTAMP format, so the text must already be in that pattern.
     */
    private String genTimestampExpression(String x, OraSimpleDateFormat f)  throws ParseException
    {
        if ( x == null )
        {
            return "NULL";
        }
        else if ( f != null )
        {
            return genTimestampExpression(x, f.toPattern());
        }
        
        return null;
    }
    
    /**
     * Formats with a Java pattern but passes formatPattern as the Oracle format, so the two must
     * describe the same layout.
     */
    private String genTimestampExpression(Calendar ts, SimpleDateFormat f, String formatPattern)
    {
        String t = f.format(ts.getTime());
        return genTimestampExpression(t, formatPattern);
    }
    
    /**
     * Null or empty text gives NULL. An empty format gives the one-argument TO_TIMESTAMP, which
     * uses the session format.
     */
    private String genTimestampExpression(String x, String f)
    {
        if (x == null || x.length() == 0)
        {
            return "NULL";
        }
        else
        {
            if (f == null || f.length() == 0)
            {
                return TIMESTAMP_STRING_PREFIX + wrapWithQuotes(x) + TIMESTAMP_STRING_SUFFIX;
            }
            
            return TIMESTAMP_STRING_PREFIX + wrapWithQuotes(x) + ", " + wrapWithQuotes(f) + TIMESTAMP_STRING_SUFFIX;
        }
    }
    
    /**
     * Doubles embedded quotes for a SQL string literal. For example, it's becomes 'it''s'; null
     * becomes ''.
     */
    private String wrapWithQuotes( String x )
    {
        if ( x != null )
        {
            return "'" + x.replace( "'", "''" ) + "'";
        }
        else
        {
            return "''";
        }
    }
    
    /**
     * Fetches the timestamp format from the connection's NLS provider, which must be an
     * OracleNLSProvider. If sqlDateFormat is set, it is applied as the pattern.
     */
    private OraTIMESTAMPFormat getOraTIMESTAMPFormat() throws ParseException
    {
        OraTIMESTAMPFormat f = ((OracleNLSProvider) NLSProvider.getProvider(getConnection())).getOraTIMESTAMPFormat();
        
        if ( f != null && sqlDateFormat != null)
        {
            f.applyPattern(sqlDateFormat);
        }
        
        return f;
    }
    
}
