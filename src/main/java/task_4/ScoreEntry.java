/*
 * Holds one high-score row as Utils.saveRecord reads and writes it: name, score and level.
 */
package task_4;

class ScoreEntry {
    String name;
    int score;
    int level;

    ScoreEntry(String n, int s, int l) {
        name = n;
        score = s;
        level = l;
    }
}
