/*
 * Turns a block of newline-separated records into display text in parsedText. Each record is
 * comma-separated: a leading name, a kind code from 0 to 5, an amount formatted with thousands
 * grouping, and a trailing value. These are joined with phrase pieces from
 * StringConstants.phraseParts, chosen by kind. The other public fields are not set here.
 */
package app.game;

public final class EventFormatter
{
  public String parsedText = "";
  public int slotCount;
  public int levelValue;
  public int lineIndex;
  public String rawText = "";
  public int rowCount;
  public int widthValue;
  public int bindingIndex;
  public String nameText = "";
  public int colorValue;
  public Task[] itemSlots;
  public int heightValue;
  public String detailText = "";
  public String labelText = "";
  public int sizeLimit;
  public int offsetValue;

  public EventFormatter()
  {
    new SyncVector();
  }

  public final void parseLines(String s)
  {
    String[] lines = GameUtil.splitString(s, "\n");
    // parsedText is cleared first, so each call replaces the previous output instead of adding to
    // it.
    parsedText = "";
    try
    {
      for (int index = 0; index < lines.length; index++)
      {
        String line;
        // Lines that are blank after trimming are skipped.
        if (!(line = lines[index].trim()).equals(""))
        {
          try
          {
            String[] fields = GameUtil.splitString(line, ",");
            String entry = fields[0];
            int kind;
            // For example, "Ann,1,12000,5" with kind 1 becomes "Ann " + phraseParts[2] + " " + the
            // formatted amount + " " + phraseParts[0] + " 5". Kinds 0 and 4 put no space between
            // the name and the phrase.
            if ((kind = Integer.parseInt(fields[1])) == 0)
            {
              entry = entry + StringConstants.phraseParts[1] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            else if (kind == 1)
            {
              entry = entry + " " + StringConstants.phraseParts[2] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            else if (kind == 2)
            {
              entry = entry + " " + StringConstants.phraseParts[3] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            else if (kind == 3)
            {
              entry = entry + " " + StringConstants.phraseParts[4] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            else if (kind == 4)
            {
              entry = entry + StringConstants.phraseParts[5] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            else if (kind == 5)
            {
              entry = entry + " " + StringConstants.phraseParts[6] + " " + GameUtil.formatThousands(fields[2]) + " " + StringConstants.phraseParts[0] + " " + fields[3];
            }
            // A kind outside 0 to 5 still adds a line holding just the name.
            parsedText = parsedText + entry + "\n";
          }
          catch (Exception ignore)
          {
          }
        }
      }
    }
    catch (Exception ignore)
    {
    }
  }
}
