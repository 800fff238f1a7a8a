/*
 * Tests Start's preferences panel by searching its Swing component tree for text fields, combo
 * boxes and buttons, then changing them as a user would. The assertions rely on where components
 * sit in tree order: the first text field is the command, the second is the argument and the third
 * is the separator. Each test builds its own Start through StartTest.plugin, so no state is shared
 * between tests.
 */
package LaunchProcess;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class GUITest {
	/**
	 * Walks the tree depth first, adding matches in getComponents order, so element 0 is the first
	 * match in that order. A matching child is both added and searched, and Swing components are
	 * Containers, so nested panels and buttons are visited too.
	 */
	static Vector find(Container c, Class type, Vector found){
		for(Component child : c.getComponents()){
			if(type.isInstance(child)) found.addElement(child);
			if(child instanceof Container) find((Container)child, type, found);
		}
		return found;
	}

	@Test
	public void panelShowsAndReturnsSettings() throws Exception{
		Start start = StartTest.plugin("touch", "");
		Container panel = start.getPrefsPanel();
		Vector fields = find(panel, JTextField.class, new Vector());
		assertEquals("touch", ((JTextField)fields.elementAt(0)).getText());

		((JComboBox)find(panel, JComboBox.class, new Vector()).elementAt(0)).setSelectedIndex(1);
		assertEquals("cp", ((JTextField)fields.elementAt(0)).getText());
		assertEquals("%the_real_path%:/archive/%the_file_name%", ((JTextField)fields.elementAt(1)).getText());

		((JTextField)fields.elementAt(2)).setText(",");
		// getSettings is expected to read the separator from the third field, while version comes
		// back as "4.1" even though the panel never set it.
		Properties saved = start.getSettings();
		assertEquals("cp", saved.getProperty("command"));
		assertEquals(",", saved.getProperty("separator"));
		assertEquals("true", saved.getProperty("enabled"));
		assertEquals("4.1", saved.getProperty("version"));
	}

	@Test
	public void testButtonPushesFieldsToStart() throws Exception{
		Start start = StartTest.plugin("touch", "");
		Container panel = start.getPrefsPanel();
		((JTextField)find(panel, JTextField.class, new Vector()).elementAt(0)).setText("ls");
		// Clicks every button labelled "Test". The assertion then expects start.get to see the
		// typed command without getSettings being called, so the click alone must copy the fields
		// into Start.
		for(Object button : find(panel, JButton.class, new Vector())){
			if(((JButton)button).getText().equals("Test")) ((JButton)button).doClick();
		}
		assertEquals("ls", start.get("command"));
	}
}
