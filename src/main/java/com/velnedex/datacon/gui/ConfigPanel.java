/*
 * Builds the configuration editor: a navigation tree on the left and a CardLayout stack of section
 * panels on the right. Each tree node's text is a panel's panelName, and selecting a node shows
 * the card registered under that same name. set() pushes the current config into every section
 * panel, and get() pulls the edited values back. Tree clicks and selecting the summary node run
 * get() and then Config.validate(), so the config is up to date before it is checked or
 * summarised.
 */
package com.velnedex.datacon.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

public class ConfigPanel extends JPanel 
{
    private static final long serialVersionUID = -2443423684629925156L;  
    private EthPanel network;
    private SerialPanel serial;
    /**
     * Several section panels are public so other classes can reach them directly; the rest are
     * only reachable through set() and get().
     */
    public ModbusIpPanel modbusIp;
    public SerialMuxPanel serialMux;

    private JPanel treePanel;
    private JPanel cardPanel;
    private JTree tree;
    private CardLayout card;
    private GeneralPanel general;
    private SummaryPanel summary;
    private SplashPanel splash;
    private DigitalPanel digital;
    private MbusIntPanel mbusInt;
    public MbusIpSlavePanel mbusIpSlave;
    public MbusSerSlavePanel mbusSerSlave;
    public PollPanel polls;
    private DataTransferPanel transfer;
    private FailSafePanel failSafe;

    public ConfigPanel() 
    {
        setLayout(new MigLayout());
        treePanel = new JPanel();
        treePanel.setBackground(Color.WHITE);
        treePanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        add(treePanel, "cell 0 0,growy");
        network = new EthPanel();
        failSafe = new FailSafePanel();
        serial = new SerialPanel();
        modbusIp = new ModbusIpPanel();
        serialMux = new SerialMuxPanel();
        general = new GeneralPanel();
        splash = new SplashPanel();
        digital = new DigitalPanel();
        mbusInt = new MbusIntPanel();
        mbusIpSlave = new MbusIpSlavePanel();
        mbusSerSlave = new MbusSerSlavePanel();
        polls = new PollPanel();
        transfer = new DataTransferPanel();
        summary = new SummaryPanel();

        cardPanel = new JPanel();
        cardPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        // Every card is added under its panelName, and the selection listener later calls show()
        // with the node text. The two strings must match exactly, because CardLayout's show() does
        // nothing for a name it does not know.
        card = new CardLayout(0, 0);
        cardPanel.setLayout(card);
        cardPanel.add(network, network.panelName);
        cardPanel.add(serial, serial.panelName);
        cardPanel.add(modbusIp, modbusIp.panelName);
        cardPanel.add(serialMux, serialMux.panelName);
        cardPanel.add(splash, splash.panelName);
        cardPanel.add(summary, summary.panelName);
        cardPanel.add(general, general.panelName);
        cardPanel.add(digital, digital.panelName);
        cardPanel.add(mbusInt, mbusInt.panelName);
        cardPanel.add(mbusIpSlave, mbusIpSlave.panelName);
        cardPanel.add(mbusSerSlave, mbusSerSlave.panelName);
        cardPanel.add(polls, polls.panelName);
        cardPanel.add(transfer, transfer.panelName);
        cardPanel.add(failSafe, failSafe.panelName);
        add(cardPanel, "cell 1 0");
        tree = new JTree();
        tree.addMouseListener(new MouseAdapter() 
        {
            // only mouse clicks trigger this; keyboard navigation is not handled
            public void mouseClicked(MouseEvent e) 
            {
                // Before the tree reacts, the panel values are flushed into the config and
                // validated, so any problems show up on the status bar.
                StatusBar.clear();
                get();
                Config.validate(); 
            }
        });
        treePanel.add(tree, "cell 0 0");
        tree.addTreeSelectionListener(new TreeSelectionListener() 
        {
            public void valueChanged(TreeSelectionEvent e) 
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();                
                // A null selection, for example after the selection is cleared, is ignored and the
                // current card stays visible.
                if (node == null) return;
                String s = node.toString();
                // The summary card holds no input of its own, so before it is shown the config is
                // refreshed from all panels, validated, and then the summary is rebuilt from the
                // result.
                if (s.compareTo(summary.panelName) == 0)
                {
                    StatusBar.clear();
                    get();
                    Config.validate(); 
                    summary.set();
                }
                card.show(cardPanel, s);
            }
        });
        // The root node is the splash panel. The summary node also acts as the parent of the
        // Modbus IP and serial mux entries, and the mbusInt node is the parent of the two slave
        // tables. A node that is not a leaf still opens its own card.
        tree.setModel(new DefaultTreeModel(
                new DefaultMutableTreeNode(splash.panelName) 
                {
                    // The anonymous subclass uses an instance initializer to add the child nodes
                    // while the root is being built.
                    private static final long serialVersionUID = -1841812242166025573L;
                    {                   
                        add(new DefaultMutableTreeNode(general.panelName));
                        add(new DefaultMutableTreeNode(network.panelName));
                        add(new DefaultMutableTreeNode(serial.panelName));
                        add(new DefaultMutableTreeNode(digital.panelName));
                        add(new DefaultMutableTreeNode(failSafe.panelName));
                        DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(transfer.panelName);
                        subNode.add(new DefaultMutableTreeNode(polls.panelName));
                        add(subNode);
                        subNode = new DefaultMutableTreeNode(summary.panelName);
                        subNode.add(new DefaultMutableTreeNode(modbusIp.panelName));
                        subNode.add(new DefaultMutableTreeNode(serialMux.panelName));
                        add(subNode);
                        subNode = new DefaultMutableTreeNode(mbusInt.panelName);
                        subNode.add(new DefaultMutableTreeNode(mbusIpSlave.panelName));
                        subNode.add(new DefaultMutableTreeNode(mbusSerSlave.panelName));
                        add(subNode);
                    }
                })
         );    

        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        // Removing all three icons leaves a plain text tree with no folder or leaf images.
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);
        // Row height comes from the preferred height of the tree's first child component.
        tree.setRowHeight(tree.getComponent(0).getPreferredSize().height);
        // getRowCount() is read again on each pass, and expanding a row adds its children as new
        // rows right after it, so nested levels are expanded too.
        for (int i = 0; i < tree.getRowCount(); i ++) tree.expandRow(i);
        // Selecting row 0, the root, fires the selection listener, which shows the splash card at
        // startup.
        tree.setSelectionRow(0);
    }

    /**
     * Loads the config into every section panel; the summary panel is refreshed along with the
     * others.
     */
    public void set()
    {
        general.set();
        network.set();
        serial.set();
        modbusIp.set();
        serialMux.set();
        digital.set();
        mbusInt.set();
        mbusIpSlave.set();
        mbusSerSlave.set();
        transfer.set();
        polls.set();
        summary.set();
        failSafe.set();
    }

    /**
     * Copies each editable panel's values back into the config; the summary panel is not read
     * because it only displays data.
     */
    public void get()
    {
        // slave tables are fetched first and again below
        mbusIpSlave.get();
        mbusSerSlave.get();
        general.get();
        network.get();
        serial.get();
        modbusIp.get();
        serialMux.get();
        digital.get();
        mbusInt.get();
        mbusIpSlave.get();
        mbusSerSlave.get();
        transfer.get();
        failSafe.get();
    }
}
