/*
 * Swing preferences panel that edits one launch-command configuration: a command, an argument
 * template, a separator and four flags. getSettings and setSettings convert between the widgets
 * and a Properties object keyed enabled, debug, command, separator, argument, recent and iterate,
 * with flags stored as "true"/"false" strings. The owner is passed in through setParent as a plain
 * Object. The Test button pushes the current widget values to that owner and then calls its
 * testSettings, both by reflection, so the owner needs public setSettings(Properties) and
 * no-argument testSettings methods. Picking an entry in the examples combo overwrites the command
 * and argument fields.
 */
package LaunchProcess;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GUI extends JPanel {
	private JLabel jLabel1 = new JLabel();
	private JTextField command_field = new JTextField();
	/**
	 * Exceptions from jbInit are printed and not rethrown, so construction always returns a panel,
	 * even if layout stopped partway.
	 */
	public GUI() {
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Target of the Test button's reflective calls; it stays null until setParent is called, and a
	 * click before then does nothing because the lookup failure is caught.
	 */
	Object parent = null;
	private JPanel jPanel1 = new JPanel();

	public void setParent(Object parent){
		this.parent = parent;
	}

	private JCheckBox enabled_cb = new JCheckBox();
	private JCheckBox debug_cb = new JCheckBox();
	private JButton test_btn = new JButton();

	private JCheckBox recent_cb = new JCheckBox();
	private JLabel jLabel2 = new JLabel();
	private JLabel jLabel3 = new JLabel();
	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel5 = new JLabel();
	private JCheckBox iterate_cb = new JCheckBox();
	private JTextField argument_field = new JTextField();
	private JLabel jLabel7 = new JLabel();
	private JLabel jLabel8 = new JLabel();
	private JLabel jLabel9 = new JLabel();
	private JLabel jLabel10 = new JLabel();
	private JLabel jLabel11 = new JLabel();
	private JLabel jLabel12 = new JLabel();
    private JComboBox example_combo = new JComboBox();
    private JLabel jLabel13 = new JLabel();
    private JTextField separator_field = new JTextField();
    private JLabel jLabel6 = new JLabel();
	/**
	 * Builds the panel. Fields inside jPanel1 are placed relative to jPanel1, not to this panel.
	 * The two top check boxes and the Test button sit in the strip above jPanel1, which starts at y=38.
	 */
	void jbInit()
		throws Exception {
		jLabel1.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel1.setText("Command:");
		jLabel1.setBounds(new Rectangle(9, 24, 72, 29));
		// With no layout manager, every setBounds call below gives a fixed pixel position and
		// size; a layout manager would replace them.
		this.setLayout(null);
		command_field.setBounds(new Rectangle(84, 26, 194, 22));
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		// At 334 pixels tall, the frame fits its lowest child, the note label at y=310 with height
		// 16.
		jPanel1.setBounds(new Rectangle(3, 38, 583, 334));
		jPanel1.setLayout(null);
		enabled_cb.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		enabled_cb.setText("Enabled");
		enabled_cb.setBounds(new Rectangle(6, 6, 100, 22));
		debug_cb.setBounds(new Rectangle(122, 6, 100, 22));
		debug_cb.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		debug_cb.setText("Debug");
		test_btn.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		test_btn.setText("Test");
		test_btn.setBounds(new Rectangle(238, 6, 80, 22));
		test_btn.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				test_btn_actionPerformed(e);
			}
		});
		recent_cb.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		recent_cb.setToolTipText("");
		recent_cb.setText("Only use most recent item.");
		recent_cb.setBounds(new Rectangle(86, 191, 213, 22));
		jLabel2.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel2.setText("If this is for an event where the event happens immediately, and");
		jLabel2.setBounds(new Rectangle(108, 214, 472, 16));
		jLabel3.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel3.setText("not just on logout, this will only process the most recent item.");
		jLabel3.setBounds(new Rectangle(108, 237, 472, 16));
		jLabel4.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel4.setText("Otherwise, it will go through each item executing the command on each.");
		jLabel4.setBounds(new Rectangle(108, 260, 472, 16));
		jLabel5.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 9));
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
		// Lists only some of the placeholders that Start.replace_vars fills in; it also handles
		// names such as %the_file_name_no_ext% and %the_file_start%.
		jLabel5.setText("%user_name%, %the_real_path%, %the_file_path%, %the_file_name%, %the_file_size%, %the_file_speed%, %the_file_error%");
		jLabel5.setBounds(new Rectangle(5, 9, 573, 16));
		iterate_cb.setBounds(new Rectangle(86, 281, 461, 22));
		iterate_cb.setText("Run command once with argument repeated for each item.");
		iterate_cb.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		iterate_cb.setToolTipText("");
		argument_field.setBounds(new Rectangle(84, 53, 457, 22));
		jLabel7.setBounds(new Rectangle(9, 50, 72, 29));
		jLabel7.setText("Argument:");
		jLabel7.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel8.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
		jLabel8.setText("Example: If the command was \"cp\" and the argument was \"%the_real_path%:/archive/%the_file_name%\"");
		jLabel8.setBounds(new Rectangle(84, 100, 494, 16));
		jLabel9.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
		jLabel9.setText("Then, if a file was uploaded to \"/uploads/stuff.zip\", it would be copied to \"/archive/stuff.zip\"");
		jLabel9.setBounds(new Rectangle(84, 119, 494, 16));
		jLabel10.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel10.setText("Note the purpose of the \":\" in that it separates arguments to the command.");
		jLabel10.setBounds(new Rectangle(84, 136, 494, 16));
		jLabel11.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel11.setText("Enable debug mode to see how the command would be executed.");
		jLabel11.setBounds(new Rectangle(84, 166, 494, 16));
		jLabel12.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
		jLabel12.setText("This does : \"command argument argument argument\" etc.");
		jLabel12.setBounds(new Rectangle(120, 310, 435, 16));
        example_combo.setBounds(new Rectangle(402, 24, 138, 27));
        // The listener is attached before setupExamples fills the list. Adding the first entry to
        // the empty combo selects it, which fires this listener and sets both fields to that
        // entry's empty strings.
        example_combo.addActionListener(new java.awt.event.ActionListener() {

                                            public void actionPerformed(ActionEvent e) {
                                                example_combo_actionPerformed(e);
                                            }
                                        });
        jLabel13.setText("Examples:");
        jLabel13.setBounds(new Rectangle(336, 28, 73, 16));
        separator_field.setBounds(new Rectangle(84, 77, 38, 22));
        jLabel6.setBounds(new Rectangle(9, 75, 72, 29));
        jLabel6.setText("Separator:");
        jLabel6.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
        // Most widgets go into jPanel1, so their bounds are relative to it. Only the frame and the
        // top row of check boxes and button are added to this panel directly.
        jPanel1.add(jLabel5, null);

		jPanel1.add(jLabel1, null);
		jPanel1.add(jLabel7, null);
		jPanel1.add(command_field, null);
		jPanel1.add(argument_field, null);
        jPanel1.add(example_combo, null);
        jPanel1.add(jLabel13, null);
        jPanel1.add(jLabel12, null);
		jPanel1.add(iterate_cb, null);
		jPanel1.add(jLabel4, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(recent_cb, null);
		jPanel1.add(jLabel11, null);
		jPanel1.add(jLabel10, null);
		jPanel1.add(jLabel9, null);
		jPanel1.add(jLabel8, null);
        jPanel1.add(jLabel6, null);
        jPanel1.add(separator_field, null);
		this.add(jPanel1, null);
		this.add(enabled_cb, null);
		this.add(debug_cb, null);
		this.add(test_btn, null);
        setupExamples();
	}

    /**
     * The first entry works as a heading with empty values, so choosing it clears the command and
     * argument fields. Later entries fill in a command and an argument template that uses ':' to
     * separate arguments.
     */
    public void setupExamples(){
        example_combo.removeAllItems();
        example_combo.addItem(new menuItem("Examples", "", ""));
        example_combo.addItem(new menuItem("Copy to archive folder.", "cp", "%the_real_path%:/archive/%the_file_name%"));
        example_combo.addItem(new menuItem("Move to hidden directory for processing.", "mv", "%the_real_path%:/processing/new files/%the_file_name%"));
        example_combo.addItem(new menuItem("Run your own app giving it the file.", "/Applications/MyApp.app/Contents/MacOS/MyApp", "%the_real_path%"));
        example_combo.addItem(new menuItem("Open the file. (dangerous!)", "open", "%the_real_path%"));
    }

	/**
	 * Builds a new Properties object on each call from the widgets' current state. The separator
	 * is stored exactly as typed, even when empty; Start.run treats an empty separator as ":".
	 */
	public Properties getSettings(){
		Properties p = new Properties();
		p.put("enabled", String.valueOf(enabled_cb.isSelected()));
		p.put("debug", String.valueOf(debug_cb.isSelected()));
		p.put("command", command_field.getText());
        p.put("separator", separator_field.getText());
		p.put("argument", argument_field.getText());
		p.put("recent", String.valueOf(recent_cb.isSelected()));
		p.put("iterate", String.valueOf(iterate_cb.isSelected()));
		return p;
	}
	/**
	 * p must contain enabled, debug, recent and iterate. A missing key gives null, and calling
	 * equalsIgnoreCase on it throws partway through, with earlier widgets already updated.
	 * Start.getDefaults supplies all of these keys. Flags match "true" without regard to case. The
	 * separator falls back to ":" when absent.
	 */
	public void setSettings(Properties p){
		enabled_cb.setSelected(p.getProperty("enabled").equalsIgnoreCase("true"));
		debug_cb.setSelected(p.getProperty("debug").equalsIgnoreCase("true"));
		command_field.setText(p.getProperty("command"));
        separator_field.setText(p.getProperty("separator", ":"));
		argument_field.setText(p.getProperty("argument"));
		recent_cb.setSelected(p.getProperty("recent").equalsIgnoreCase("true"));
		iterate_cb.setSelected(p.getProperty("iterate").equalsIgnoreCase("true"));
	}
	/**
	 * The current values are pushed to the owner before testSettings runs, so the test sees
	 * unsaved edits. Any failure is caught and ignored, including a null parent, a missing method
	 * or an exception thrown inside either call.
	 */
	void test_btn_actionPerformed(ActionEvent e) {
		Properties p = getSettings();
		try{
			java.lang.reflect.Method setSettings = parent.getClass().getMethod("setSettings", new Class[]{Properties.class});
			setSettings.invoke(parent, new Object[]{p});
			// Passing null as the parameter-type array selects the no-argument testSettings
			// overload; the null argument array on invoke likewise passes no arguments.
			java.lang.reflect.Method testSettings = parent.getClass().getMethod("testSettings", null);
			testSettings.invoke(parent, null);
		}
		catch(Exception ee){
		}
	}

    /**
     * Copies the selected entry's val1 into the command field and val2 into the argument field.
     * The separator field is left unchanged.
     */
    void example_combo_actionPerformed(ActionEvent e) {
        String command = ( (menuItem)example_combo.getSelectedItem()).getVal1();
        String argument = ( (menuItem)example_combo.getSelectedItem()).getVal2();
        command_field.setText(command);
        argument_field.setText(argument);
    }

    /**
     * Combo entry: toString supplies the text the combo shows, val1 holds the command and val2
     * holds the argument template.
     */
    class menuItem{
        String display = null;
        String val1 = null;
        String val2 = null;
        public menuItem(String display, String val1, String val2){
            this.display = display;
            this.val1 = val1;
            this.val2 = val2;
        }
        public String getVal1(){
            return val1;
        }
        public String getVal2(){
            return val2;
        }
        public String toString(){
            return display;
        }
    }

}
