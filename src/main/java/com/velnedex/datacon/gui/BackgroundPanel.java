package com.velnedex.datacon.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The splash card's picture: paints the splash.png resource from the class path at its own size.
 */
public class BackgroundPanel extends JPanel
{
	private static final long serialVersionUID = 2291749330716510238L;

	private Image image;

	public BackgroundPanel()
	{
		image = new ImageIcon(getClass().getClassLoader().getResource("splash.png")).getImage();
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
