/*
 * Singly linked node holding a Token with an int index and depth.
 */
package util;

final class ListNode {
   int index;
   Token value;
   int depth;
   ListNode next;
}
