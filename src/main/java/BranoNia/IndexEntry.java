/*
 * Holds an integer index with a visited flag that starts false.
 */
package BranoNia;

class IndexEntry {
    int index;
    boolean visited = false;

    IndexEntry(int i)
    {
        index = i;
    }
}
