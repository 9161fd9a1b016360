package com.ixvevia.SkaterIsBack;

class PlayerData
{
    public String name;
    public int score;
    public String phoneModel;
    public long timeStamp;
    /**
     * This stays 0 until the score is sent.
     */
    public byte submitted; // is player submitted online ? (default = 0; > 0 online, ex.: 1=submitted)
    public boolean fromHere;
    
    public PlayerData()
    {
        // phoneModel is left null by default and timeStamp is left at 0.
        name = "";
        score = 0;
        submitted = 0;
        fromHere = false;
    }
};
