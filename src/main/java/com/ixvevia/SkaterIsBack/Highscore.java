/*
 * Keeps a fixed-capacity table of scores sorted from highest to lowest. The PlayerData objects are
 * allocated once by Init, and insertion reuses them by moving references rather than creating new
 * ones. isHighscore tells whether a score would enter the table, AddNewScore inserts it, and the
 * getters read entries, returning -1, "err" or 0 for an index outside the filled part.
 */
package com.ixvevia.SkaterIsBack;

public class Highscore
{
    public PlayerData[] players; // best players, ordered by score
    public int scoresNo; // players in list
    public int maxScoresNo;

    public void Init(int maxRanks)
    {
        maxScoresNo = maxRanks;
        players = new PlayerData[maxRanks];
        for (int i=0; i<maxScoresNo; i++)
            players[i] = new PlayerData();
        scoresNo = 0;
    }

    public void AddNewScore(String playerName, int playerScore, byte submitted, long tstamp, String phoneModel)
    {
    	// if list empty
    	if (scoresNo == 0)
    	{
    		players[scoresNo].name = playerName;
    		players[scoresNo].score = playerScore;
    		players[scoresNo].submitted = submitted;
            players[scoresNo].timeStamp = tstamp;
            players[scoresNo].phoneModel = phoneModel;
    		scoresNo++;
    		return;
    	}

    	int lastId, newRank = -1;
    	PlayerData tempPlayer;

    	// Finds the first entry the new score strictly beats, so an equal score ranks below the
    	// entries already stored.
    	for (int i=0; i<scoresNo; i++)
        {
            if (playerScore > players[i].score)
            {
                newRank = i;

                if (scoresNo < maxScoresNo)
                {
                    lastId = scoresNo;
                    scoresNo++;
                }
                else
                {
                    // On a full table, the object holding the lowest entry is recycled and its old
                    // data is lost.
                    lastId = scoresNo-1;
                }

                // Example with capacity 3 holding 90, 70, 50, adding 80: i is 1 and lastId is 2.
                // The object holding 50 is taken, 70 shifts to slot 2, and the taken object goes
                // to slot 1, where it is refilled below, giving 90, 80, 70.
                tempPlayer = players[lastId];
                // move all scores down one place (max lastId -> lastId+1; ..., newRank -> newRank+1)
                for (int j=lastId; j>i; j--)
                    players[j] = players[j-1];

                players[newRank] = tempPlayer;

                break;
            }
        }

    	if (newRank >= 0 && newRank < maxScoresNo)
    	{
    		players[newRank].name = playerName;
    		players[newRank].score = playerScore;
    		players[newRank].submitted = submitted;
            players[newRank].timeStamp = tstamp;
            players[newRank].phoneModel = phoneModel;
    	}
    	else if (newRank == -1 && scoresNo < maxScoresNo) // if list not full (scores no < max)
    	{
            players[scoresNo].name = playerName;
            players[scoresNo].score = playerScore;
            players[scoresNo].submitted = submitted;
            players[scoresNo].timeStamp = tstamp;
            players[scoresNo].phoneModel = phoneModel;
            scoresNo++;
    	}
    }

    public boolean isHighscore(int playerScore)
    {
    	boolean result = true;

    	// While the table has free slots, any score qualifies.
    	if (scoresNo >= maxScoresNo)
    	{
    		result = false;
    		for (int i=0; i<scoresNo; i++)
            {
                if (playerScore > players[i].score)
                {
                	result = true;
                	break;
                }
            }
    	}

    	return result;
    }

    public int getScore(int idx)
    {
    	int result = -1;
    	if (idx >=0 && idx<scoresNo)
    		result = players[idx].score;
    	return result;
    }

    public String getName(int idx)
    {
    	String result = "err";
    	if (idx >=0 && idx<scoresNo)
    		result = players[idx].name;
    	return result;
    }

    public String getPhoneModel(int idx)
    {
        String result = "err";
        if (idx >=0 && idx<scoresNo)
            result = players[idx].phoneModel;
        return result;
    }

    public byte getSubmitted(int idx)
    {
        byte result = 0;
        if (idx >=0 && idx<scoresNo)
            result = players[idx].submitted;
        return result;
    }

    public long getTimeStamp(int idx)
    {
        long result = 0;
        if (idx >=0 && idx<scoresNo)
            result = players[idx].timeStamp;
        return result;
    }
}
