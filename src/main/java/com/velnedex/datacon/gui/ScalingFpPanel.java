/*
 * Edits the x1, x2, y1 and y2 values of one entry in a list of Scaling objects that the panel
 * shares with its creator. set(i) chooses the entry by index and loads its values into two text
 * fields and two spinners. The field focus listeners and the spinner change listeners then write
 * edits back into the entry at the current index.
 */
package com.velnedex.datacon.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ScalingFpPanel extends JPanel {
	private static final long serialVersionUID = 8398215933174162955L;
	private JTextField x1;
	private JSpinner y1;
	private JTextField x2;
	private JSpinner y2;
	private ArrayList<Scaling> scaling;
	/**
	 * Index of the entry being edited; it is 0 until set is first called, and every listener
	 * writes through it.
	 */
	private int idx;

	/**
	 * Create the panel.
	 */
	public ScalingFpPanel(ArrayList<Scaling> scalings) {

		scaling = scalings;

		setLayout(new MigLayout());

		JLabel lblLoFloat = new JLabel("Lo Float");
		add(lblLoFloat, "flowx,cell 0 0,alignx left");

		x1 = new JTextField();
		x1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				// Runs when the field loses focus; text that is not a number makes parseDouble
				// throw, leaving x1 of the entry as it was.
				scaling.get(idx).x1 = Double.parseDouble(x1.getText());
				
			}
		});
		x1.setHorizontalAlignment(SwingConstants.RIGHT);
		add(x1, "cell 0 0");
		x1.setColumns(10);
		
		JLabel lblLoGap = new JLabel("");
		add(lblLoGap, "cell 0 0");
		
		JLabel lblLoInt = new JLabel("Lo Int");
		add(lblLoInt, "cell 0 0");
		
		y1 = new JSpinner();
		y1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					// commitEdit pushes typed spinner text into the value; if it cannot be parsed,
					// the exception is ignored and the last valid value is stored.
					y1.commitEdit();
				} catch (ParseException ex) {
				}
				// The cast matches the spinner's default number model, which holds Integer values.
				scaling.get(idx).y1 = (Integer)y1.getValue();
			}
		});
		add(y1, "cell 0 0");
		
		JLabel lblHiFloat = new JLabel("Hi Float");
		add(lblHiFloat, "flowx,cell 0 1");
		
		x2 = new JTextField();
		x2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				scaling.get(idx).x2 = Double.parseDouble(x2.getText());

			}
		});
		x2.setHorizontalAlignment(SwingConstants.RIGHT);
		x2.setColumns(10);
		add(x2, "cell 0 1");
		
		JLabel lblHiGap = new JLabel("");
		add(lblHiGap, "cell 0 1");
		
		JLabel lblHiInt = new JLabel("Hi Int");
		add(lblHiInt, "cell 0 1");
		
		y2 = new JSpinner();
		y2.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					y2.commitEdit();
				} catch (ParseException ex) {
				}
				scaling.get(idx).y2 = (Integer)y2.getValue();
			}
		});
		add(y2, "cell 0 1");

	}

	/**
	 * idx is set before the spinners are updated, because setValue fires the change listeners and
	 * they write into the entry at idx; in this order they write row i's own values back to row i.
	 */
	public void set(int i) {
		idx = i;
		x1.setText(String.valueOf(scaling.get(i).x1));
		x2.setText(String.valueOf(scaling.get(i).x2));
		y1.setValue(scaling.get(i).y1);
		y2.setValue(scaling.get(i).y2);
	}

}
