/*
 * Keeps a rolling set of timestamped copies of the current configuration XML under ./backup. It
 * first prunes the oldest copies so that, once the new one is added, at most the configured
 * maximum remain. It then writes Config.get() to a new file named after the current time.
 */
package com.velnedex.datacon.gui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupWriter
{
    private final static Logger logger = LogManager.getLogger(BackupWriter.class);

    public static void write()
    {
        // remove so many of the oldest backups
        int maxBackup = DataconUI.props.getInt("maxbackup", 100);

        File dir = new File("./backup");
        FileFilter fileFilter = new WildcardFileFilter("config_*.xml");
        // listFiles returns null when the directory does not exist yet, for example on first use,
        // and the check below covers that case.
        File[] files = dir.listFiles(fileFilter);

        if (files != null && files.length > 0)
        {
            // The names embed a yyyyMMddHHmmss stamp, so sorting the paths alphabetically puts
            // them in time order with the oldest first.
            Arrays.sort(files);
            // Deletes enough files to leave room for the new one. With maxBackup 100 and 105 files
            // it deletes 6, leaving 99, and the backup written below makes 100.
            for (int i = 0; i < files.length + 1 - maxBackup; i++)
                files[i].delete();
        }

        // create a backup of current config
        try
        {
            String fileContent = Config.get();

            // The directory is created only here, after pruning, so the first backup also creates
            // the folder.
            dir.mkdirs();
            File file;
            file = new File(dir, "config_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".xml");
            logger.trace("backup to " + file.getAbsolutePath());
            try (BufferedWriter fout = new BufferedWriter(new FileWriter(file)))
            {
                fout.write(fileContent);
            }
        }
        catch (IOException e1)
        {
            // A write failure is reported on the status bar and logged; it does not change the
            // in-memory config.
            StatusBar.set(1, "Exception while creating backup -- " + e1.getMessage());
            logger.trace("Exception while creating backup", e1);
        }
    }
}
