/*
 * Turns newline-separated records of the form name,type,amount,extra into one display string, with
 * each record becoming one line of this.text. The type picks which label from
 * StringTable2.rankingTexts goes between the name and the formatted amount.
 */
package unnamed;

public final class LabelParser {
    public String label;
    public int rank;
    public String name = "";
    public String title = "";
    public String description = "";
    public int level;
    public int speed;
    public int hp;
    public int count;
    public int depth;
    public int x;
    public int y;
    public int id;
    public int flags;
    public String text;
    public Message[] entries;

    public LabelParser() {
        this.text = this.label = "";
        new SyncVector();
    }

    public final void parseLines(String s) {
        String[] lines = GameUtil.split(s, "\n");
        this.text = "";

        try {
            for(int i = 0; i < lines.length; ++i) {
                String line;
                // Blank lines are skipped before splitting. Records with fewer than four fields or
                // a non-numeric type throw inside the inner try and are dropped without stopping
                // the rest.
                if (!(line = lines[i].trim()).equals("")) {
                    try {
                        String[] parts;
                        String entry = (parts = GameUtil.split(line, ","))[0];
                        int lbl = Integer.parseInt(parts[1]);
                        // Types 0 to 5 map to rankingTexts[1] to rankingTexts[6], with
                        // rankingTexts[0] before the last field. Types 0 and 4 add no space before
                        // their label. For "Ann,1,12345,7" the line is Ann, rankingTexts[2],
                        // formatThousands of 12345, rankingTexts[0] and 7, joined by spaces.
                        if (lbl == 0) {
                            entry = "".concat(String.valueOf(entry)) + StringTable2.rankingTexts[1] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        } else if (lbl == 1) {
                            entry = "".concat(String.valueOf(entry)) + " " + StringTable2.rankingTexts[2] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        } else if (lbl == 2) {
                            entry = "".concat(String.valueOf(entry)) + " " + StringTable2.rankingTexts[3] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        } else if (lbl == 3) {
                            entry = "".concat(String.valueOf(entry)) + " " + StringTable2.rankingTexts[4] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        } else if (lbl == 4) {
                            entry = "".concat(String.valueOf(entry)) + StringTable2.rankingTexts[5] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        } else if (lbl == 5) {
                            entry = "".concat(String.valueOf(entry)) + " " + StringTable2.rankingTexts[6] + " " + GameUtil.formatThousands(parts[2]) + " " + StringTable2.rankingTexts[0] + " " + parts[3];
                        }

                        // A type outside 0 to 5 keeps only the name field as the line.
                        this.text = this.text + entry + "\n";
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

    }
}
