/*
 * Holds a major.minor.revision version plus a release-candidate number. It can be built from
 * numbers or parsed from a dotted string, and it formats itself three ways: short, full and RC.
 * Every part also has a plain getter and setter with no range checks.
 */
package com.velnedex.datacon.gui;

public class ApplicationVersion
{
    private int major;
    private int minor;
    private int revision;
    private int rc;
    
    public ApplicationVersion()
    {
        major = 0;
        minor = 0;
        revision = 0;
        rc = 0;
    }
    
    public ApplicationVersion(int major, int minor, int revision)
    {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.rc = 0;
    }
    
    /**
     * The string is trimmed and split on literal dots, so " 2.10.3 " gives major 2, minor 10,
     * revision 3, and "2.10" leaves revision at its default 0.
     */
    public ApplicationVersion(String version) throws Exception
    {
        try 
        {
            String[] sequence = version.trim().split("\\.");
    
            if (sequence.length == 0 || sequence.length > 3) throw new Exception();
    
            if (sequence.length >= 1) this.major = Integer.valueOf(sequence[0]);
            if (sequence.length >= 2) this.minor = Integer.valueOf(sequence[1]);
            if (sequence.length == 3) this.revision = Integer.valueOf(sequence[2]);
            this.rc = 0;
        }
        catch (Exception e)
        {
            // Every failure, including null input or a part that is not numeric, is turned into
            // this one message, and the original cause is dropped.
            throw new Exception("Invalid application version identifier.");
        }
    }
    
    public String getVersion()
    {
        // Short form with only two parts: major 2, minor 10 formats as "2.10".
        return String.format("%d.%d", major, minor);
    }
    
    public String getFullVersion()
    {
        return String.format("%d.%d.%d", major, minor, revision);
    }
    
    public String getRcVersion()
    {
        // Formats only the RC number, so rc 2 gives "RC2".
        return String.format("RC%d", rc);
    }

    public int getMajor()
    {
        return major;
    }

    public void setMajor(int major)
    {
        this.major = major;
    }

    public int getMinor()
    {
        return minor;
    }

    public void setMinor(int minor)
    {
        this.minor = minor;
    }

    public int getRevision()
    {
        return revision;
    }

    public void setRevision(int revision)
    {
        this.revision = revision;
    }

    public int getRc()
    {
        return rc;
    }

    public void setRc(int rc)
    {
        this.rc = rc;
    }
}
