/*
 * Answers int and string lookups by asking the bundle data first, then the character data, and
 * returning the caller's default only when neither has the key. Both sources must be supplied at
 * construction.
 */
package com.misalix.stickboy.newworld;

public class DataSource
{
    CharacterData characterData;

    BundleData bundleData;

    public DataSource(CharacterData characterData, BundleData bundleData)
    {
        this.characterData = characterData;

        this.bundleData = bundleData;

        // The fields are set before these checks, but a null argument still makes the constructor
        // throw, so no instance is ever returned with a null source.
        if (characterData == null)
            throw new NullPointerException("character data is null");
        if (bundleData == null)
            throw new NullPointerException("bundle data is null");
    }

    public BundleData getBundleData()
    {
        return bundleData;
    }

    public CharacterData getCharacterData()
    {
        return characterData;
    }

    // Bundle data takes precedence over character data; Integer.MIN_VALUE marks a missing key.
    public int getInt(String key, int defaultV)
    {
        int res = bundleData.getInt(key, Integer.MIN_VALUE);

        if (res != Integer.MIN_VALUE)
        {
            defaultV = res;
        } else
        {
            // A stored Integer.MIN_VALUE cannot be told apart from absence, so it falls through to
            // the next source or to the default.
            res = characterData.getInt(key, Integer.MIN_VALUE);
            if (res != Integer.MIN_VALUE)
            {
                defaultV = res;
            }
        }

        return defaultV;
    }

    // Bundle data takes precedence over character data.
    public String getString(String key, String defaultV)
    {
        String res = bundleData.getString(key, null);

        if (res != null)
        {
            defaultV = res;
        } else
        {
            // If this also returns null, the caller's default is returned unchanged.
            res = characterData.getString(key, null);
            if (res != null)
            {
                defaultV = res;
            }
        }

        return defaultV;
    }

}
