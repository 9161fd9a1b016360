/*
 * Maps distance travelled to platform and obstacle probabilities that change linearly or
 * quadratically up to a distance of 5000 and stay fixed beyond it.
 */
package com.ixvevia.SkaterIsBack;

class DynamicDifficulty
{
    public static final float distanceForMaxDif = 5000;

    public float pVeryShortPlatform;
    public float pShortPlatform;
    public float pLongPlatform;
    public float pObstacleOnShortPlatforms;
    public float pMultipleObstacles;

    public void process(float distance)
    {
        if (distance > distanceForMaxDif)
            distance = distanceForMaxDif;

        // Example: a distance of 2500 gives percRef 0.5, so very short platforms and obstacles on
        // short platforms get 0.25, while short, long and multiple-obstacle chances get 0.5.
        float percRef = distance/distanceForMaxDif; // percentage to filter through power functions (ex.: ^2, ^1, etc.)

        pVeryShortPlatform = percRef*percRef;
        pShortPlatform = percRef;
        pLongPlatform = 1-percRef;

        pObstacleOnShortPlatforms = percRef*percRef;
        pMultipleObstacles = 1-percRef;
    }
}
