package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Shop prices and the player's purchased upgrades (19 items, in upgrade lines of rising tier). */
public final class ItemCosts
{
    /** Price of each item. */
    public static final int[] prices = { 100, 200, 300, 400, 500, 150, 300, 450, 200, 400, 600,
            100, 200, 300, 400, 500, 250, 500, 800 };

    /** Tier of each item in its upgrade line; tier 1 starts a line. */
    private static final byte[] tiers = { 1, 2, 3, 4, 5, 1, 2, 3, 1, 2, 1, 1, 2, 3, 4, 5, 1, 2, 1 };

    /** Purchased flag of each item. */
    public final boolean[] purchased = new boolean[19];

    /** True if item i starts its line or the item before it in the line is bought. */
    public final boolean meetsRequirements(int i)
    {
        return tiers[i] == 1 || purchased[i - 1];
    }

    public final void purchase(int i)
    {
        purchased[i] = true;
    }

    /** Clears every purchase. */
    public final void reset()
    {
        for (int i = 0; i < purchased.length; i++)
        {
            purchased[i] = false;
        }
    }

    public final void write(DataOutputStream out) throws IOException
    {
        for (int i = 0; i < purchased.length; i++)
        {
            out.writeBoolean(purchased[i]);
        }
    }

    public final void read(DataInputStream in) throws IOException
    {
        for (int i = 0; i < purchased.length; i++)
        {
            purchased[i] = in.readBoolean();
        }
    }
}
