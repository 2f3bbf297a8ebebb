package com.dx.musicbeatvideomaker.util;

/**
 * A folder of the device that holds audio files.
 */
public class AudioFolder
{
    /**
     * getAudioFolders sets the folder's own name here and its full path below; findAudioPaths
     * takes that path.
     */
    private final String name;
    private final String path;

    public AudioFolder(String name, String path)
    {
        this.name = name;
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }
}
