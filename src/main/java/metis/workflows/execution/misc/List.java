/*
 * Doubly linked list of Objects whose first, last and length fields are kept in step by pushFront,
 * pushBack and insertSorted. isEmpty and size read only length. insertSorted and merge cast
 * elements to Comparable and compare them only through isSmaller. The two enumerations start at
 * first or last and follow next or prev links until they reach null.
 */
package metis.workflows.execution.misc;

import java.util.Enumeration;

public class List {

	private class ListElem {
		Object   data;
		ListElem prev;
		ListElem next;

		ListElem() {
			data = null;
			prev = null;
			next = null;
		}

		ListElem(Object data, ListElem prev, ListElem next) {
			this.data = data;
			this.prev = prev;
			this.next = next;
		}
	}

	private abstract class ListEnumeration
            implements Enumeration
	{
		/**
		 * current becomes null once the walk passes either end.
		 */
		public boolean hasMoreElements() { return current != null; }
	        public abstract Object nextElement();
		ListElem current;
	}

	private class ForwardEnumeration
            extends ListEnumeration {
            public Object nextElement() {
			Object result;
			result = current.data;
			current = current.next;
			return result;
		}
		ForwardEnumeration(ListElem current) {
			this.current = current;
		}
	}

	private class BackwardEnumeration
            extends ListEnumeration {

		public Object nextElement() {
			Object result;
			result = current.data;
			current = current.prev;
			return result;
		}
		BackwardEnumeration(ListElem current) {
			this.current = current;
		}
	}

	private ListElem first  = null;
	private ListElem last   = null;
	/**
	 * Equals the number of linked nodes; each insertion path increments it.
	 */
	private int      length = 0;

	public List() {
	}

	public boolean isEmpty() {
		return length == 0;
	}

	/**
	 * Places obj before the first element that is not smaller than it, so a new element goes ahead
	 * of existing equal ones. For example, inserting 4 into 1,3,5 skips the front and back cases,
	 * the loop stops at 5, and 4 is linked between 3 and 5.
	 */
	public void insertSorted(Comparable obj) {
		if (isEmpty())
			pushBack(obj);
		else
			if (!((Comparable)first.data).isSmaller(obj))
				pushFront(obj);
			else
				if (!((Comparable)last.data).isSmaller(obj)) {
					// Insert between first and last
					ListElem succ;
					succ = first;
					// The loop cannot run past last, because last is known not to be smaller than
					// obj. succ is never first here, so pred is never null.
					while (((Comparable)succ.data).isSmaller(obj))
						succ = succ.next;
					ListElem pred = succ.prev;
					// Both neighbours are relinked in one chained assignment. length is bumped by
					// hand because pushFront and pushBack are not used on this path.
					pred.next = succ.prev = new ListElem(obj, pred, succ);
					length++;
				}else
					pushBack(obj);
	}

	/**
	 * Works like the merge step of merge sort: neither input is changed, and the result holds the
	 * same element objects. On a tie, the element from list2 is taken first. For example, merging
	 * [1,4] and [2,3] gives 1,2,3,4.
	 */
	public static List merge(List list1, List list2) {
            List result;
            result = new List();
            ListElem iter1 = list1.first;
            ListElem iter2 = list2.first;
            Comparable data1 =
                (iter1 == null)? null: (Comparable)iter1.data;
            Comparable data2 =
                (iter2 == null)? null: (Comparable)iter2.data;
            while ((iter1 != null) && (iter2 != null)) {
                if (data1.isSmaller(data2)) {
                    result.pushBack(data1);
                    iter1 = iter1.next;
                    if (iter1 != null) data1 = (Comparable)iter1.data;
                }else{
                    result.pushBack(data2);
                    iter2 = iter2.next;
                    if (iter2 != null) data2 = (Comparable)iter2.data;
                }
            }
            // Once one list is used up, the rest of the other is appended in its existing order.
            while (iter1 != null) {
                result.pushBack(iter1.data);
                iter1 = iter1.next;
            }
            while (iter2 != null) {
                result.pushBack(iter2.data);
                iter2 = iter2.next;
            }
            return result;
	}

	public void pushFront(Object obj) {
		if (isEmpty())
			first = last = new ListElem(obj, null, null);
		else {
			ListElem newElem = new ListElem(obj, null, first);
			first.prev = newElem;
			first = newElem;
		}
		length++;
	}

	public void pushBack(Object obj) {
		if (isEmpty())
			first = last = new ListElem(obj, null, null);
		else {
			ListElem newElem = new ListElem(obj, last, null);
			last.next = newElem;
			last = newElem;
		}
		length++;
	}

	public int size() { return length; }

	public Enumeration elements() {
		return new ForwardEnumeration(first);
	}

	public Enumeration reverseElements() {
		return new BackwardEnumeration(last);
	}
}
