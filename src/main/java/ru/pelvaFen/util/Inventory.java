// Stand-in for the app's in-app billing inventory (see IabHelper: billing answers unpaid here,
// so no inventory is ever queried).
package ru.pelvaFen.util;

public class Inventory {
}
