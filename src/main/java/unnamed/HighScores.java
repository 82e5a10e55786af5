package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps track of the players' high score at the configured level.
 *
 */
public final class HighScores implements Constants
{
	/**
	 * Current score.
	 */
	public int score;

	/**
	 * Current level.
	 */
	public int level;

	/**
	 * Saved progress.
	 */
	public ItemCosts progress;

	/**
	 * High score tables, one per level.
	 */
	public int[][] scoreTable;

	private Engine game;

	public HighScores(Engine aGame)
	{
		game = aGame;
		progress = new ItemCosts();
		// 14 tables of 5 entries each, all starting at zero.
		scoreTable = new int[14][];
		for (int i = 0; i < scoreTable.length; i++)
		{
			scoreTable[i] = new int[5];
		}
		resetToDefaults();
	}

	/**
	 * Resets score, level and progress to their defaults.
	 */
	public final void resetToDefaults()
	{
		// With unlockAll set, this forces level 13, the last table index, and score 9999.
		level = game.unlockAll ? 13 : -1;
		score = game.unlockAll ? 9999 : 0;
		progress.reset();
	}

	/**
	 * Saves state.
	 *
	 * @return True if success.
	 */
	public final boolean save()
	{
		// Save progress to record store.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// Stream writer will put data into the byte stream.
		final DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			// Record layout: score, level, progress, then 14 by 5 ints row by row. load reads in
			// exactly this order.
			out.writeInt( score);
			out.writeInt (level);
			progress.write( out);
			writeTable(out);

			Storage.save( 0, bytes.toByteArray() );
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Read progress from record store.
	 *
	 * @return True if successful, else false.
	 */
	public final boolean load()
	{
		// Load the record.
		byte[] record;

		if ((record = Storage.load(0)) == null)
			return false;

		try
		{
			final ByteArrayInputStream bytes = new ByteArrayInputStream( record );
			final DataInputStream in = new DataInputStream( bytes );

			score = in.readInt();
			// The stored values are still read so the stream stays aligned for the fields that
			// follow.
			score = game.unlockAll ? 9999 : score;
			level = in.readInt();
			level = game.unlockAll ? 13 : level;

			progress.read( in );
			readTable(in);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Clears high score table.
	 */
	public final void clearTable()
	{
		for (int i = 0; i < scoreTable.length; i++ )
		{
			for (int j = 0; j < scoreTable[i].length; j++)
			{
				scoreTable[i][j] = 0;
			}
		}
	}

	/**
	 * Inserts a score into the specified level's high score table.
	 *
	 * @param aLevel
	 * @param aScore
	 * @return Index of the new score, or -1 if not added to table.
	 */
	public final int insertScore( int aLevel, int aScore)
	{
		// aLevel must be 0 to 13.
		final int count = scoreTable[aLevel].length;

		// Too low ?  Don't bother adding.
		if (aScore < scoreTable[aLevel][count-1])
			return -1;

		int i;

		// Insert at end of table.
		scoreTable[aLevel][count-1] = aScore;

		// Swap lower scores towards end of table, removing lowest.
		i = scoreTable[aLevel].length - 1;
		// Bubbles the new score upwards. The strict ">" keeps an equal older score above it. For
		// example, 35 into [50,40,30,20,10] ends at index 2.
		while (i > 0 && scoreTable[aLevel][i] > scoreTable[aLevel][i-1])
		{
			final int temp = scoreTable[aLevel][i];
			scoreTable[aLevel][i] = scoreTable[aLevel][i-1];
			scoreTable[aLevel][i-1] = temp;

			i--;
		}

		return i;
	}

	/**
	 * Read in the high scores in the format designated for this game.
	 * @param in
	 * @throws IOException
	 */
	private void readTable(DataInputStream in) throws IOException
	{
		for (int i = 0; i < scoreTable.length; i++ )
		{
			for (int j = 0; j < scoreTable[i].length; j++ )
			{
				scoreTable[i][j] = in.readInt();
			}
		}
	}

	/**
	 * Write out the high scores in the format designated for this game.
	 * @param out Output stream.
	 * @throws IOException
	 */
	private void writeTable(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < scoreTable.length; i++ )
		{
			for (int j = 0; j < scoreTable[i].length; j++)
			{
				out.writeInt( scoreTable[i][j] );
			}
		}
	}
}
