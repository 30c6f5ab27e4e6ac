package danger.util;

import danger.ui.ListSelectMenu;

/**
 * Finds the completions of the text typed into a TypeAheadTextField. search fills the menu with
 * the matches, at once or later (from a reply), through menu.updateMenuContents.
 */
public interface TextFinder {
    void search(ListSelectMenu menu, String text);
}
