/*
 * Keeps a doubly linked list whose nodes come from createNode and hold a reference to their owning
 * list, so each public operation can reject a node from another list. moveToTail and moveBefore
 * insert or reposition nodes, detach and clear take them out, and these update head, tail and size
 * under the list's lock. Callers reset a node's linkCount to zero before each setLinked call,
 * because a second call without that reset throws.
 */
package app.codec;

import app.codec.api.Listener3;

public class IntrusiveList<T> {
	
	public static final class Node<T>{
		private Node<T> prev = null;
		/**
		 * Counts setLinked calls since the last reset; setLinked throws once the count exceeds
		 * one.
		 */
		private int linkCount;
		private Node<T> next = null;
		private boolean linked = false;
		// Marks the link state; calling this twice without resetting linkCount is an error.
		private synchronized void setLinked(boolean linked) {
			this.linked = linked;
			linkCount++;
			
			if (linkCount > 1) {
				throw new IllegalStateException("6-1");
			}
		}
		private final IntrusiveList<T> list;
		public synchronized IntrusiveList<T> getList() {
			return list;
		}
		private final T value;
		public synchronized T getValue() {
			return value;
		}
		public synchronized boolean isLinked() {
			return linked;
		}
		private Node(IntrusiveList<T> list, T value) {
			super();
			linkCount = 0;
			this.list = list;
			this.value = value;
		}
		
		
	}
	private Node<T> head = null;
	
	
	/**
	 * Returns the node after taking it out; a node that is not flagged linked comes back
	 * unchanged, with size untouched.
	 */
	public synchronized Node<T> detach(Node<T> node) {
		if (node == null) {
			throw new NullPointerException("2-1");
		}
		
		if (node.getList() != this) {
			throw new NullPointerException("2-2");
		}
		
		if (!node.isLinked()) {
			return node;
		}
		
		// Reset so the setLinked call below passes its single-call check.
		node.linkCount = 0;
		
		unlink(node);
		
		node.setLinked(false);
		
		return node;
	}
	
	// Moves node so that it sits directly before anchor.
	public synchronized Node<T> moveBefore(Node<T> anchor, Node<T> node) {
		if (anchor == null) {
			throw new NullPointerException("3-1");
		}
		
		if (anchor.getList() != this) {
			throw new NullPointerException("3-2");
		}
		
		if (node == null) {
			throw new NullPointerException("3-3");
		}
		
		if (node.getList() != this) {
			throw new NullPointerException("3-4");
		}
		
		if (anchor == node) {
			throw new IllegalArgumentException("3-5");
		}
		
		// anchor counts as in the list only if it is the head or has a neighbour; anything else is
		// rejected.
		if ((head != anchor) && (anchor.prev == null) && (anchor.next == null)) {
			throw new IllegalArgumentException("3-6");
		}
		
		// Both nodes get a setLinked call below, so both counters must start at zero.
		anchor.linkCount = 0;
		node.linkCount = 0;
		
		// node already sits before anchor, so nothing changes, not even size.
		if (anchor.prev == node) {
			return node;
		}
		
		// unlink lowers size only if node was in the list, so the size++ below nets zero for a move
		// and adds one for a new node: in [x, y], moveBefore(x, y) keeps 2, while moveBefore(x, z)
		// with a new z gives 3.
		unlink(node);
		
		if (anchor == head) {
			
			node.prev = null;
			node.next = head;
			
			head.prev = node;
			head = node;
		} else {
			if (anchor.prev != null) {
				anchor.prev.next = node;
			}
			
			node.prev = anchor.prev;
			node.next = anchor;
			anchor.prev = node;
		}
		
		anchor.setLinked(true);
		node.setLinked(true);
		
		size++;
		
		return node;
	}
	
	private static void noop() {
		
	}
	
	public synchronized void accept(Listener3<T> visitor) {
		visitor.onEvent(this);
	}
	
	private Node<T> tail = null;
	
	public synchronized Node<T> getTail() {
		return tail;
	}
	
	/**
	 * Appends node at the tail, moving it there if it is already in the list; the current tail is
	 * returned as is.
	 */
	public synchronized Node<T> moveToTail(Node<T> node) {
		if (node == null) {
			throw new NullPointerException("1-1");
		}
		
		if (node.getList() != this) {
			throw new NullPointerException("1-2");
		}
		
		if (node == tail) {
			return node;
		}
		
		node.linkCount = 0;
		
		// Taken before relinking, because only a node with no neighbours adds to size. In an empty
		// list, a new node ends with head and tail both set to it and size 1.
		boolean detached = (node.next == null) && (node.prev == null);
		if (node == head) {
			head = head.next;
			
			if (head != null) {
				head.prev = null;
			}
		} else {
			if (node.prev != null) {
				node.prev.next = node.next;
			}
			
			if (node.next != null) {
				node.next.prev = node.prev;
			}
		}
		
		if (tail != null) {
			tail.next = node;
		}
		
		node.prev = tail;
		node.next = null;
		
		// Head can only be null here when the list was empty, so node becomes both ends.
		if (head == null) {
			head = node;
		}
		
		if (detached) {
			size++;
		}
		
		tail = node;
		
		node.setLinked(true);
		
		return node;
	}
	
	private int size;
	
	public IntrusiveList() {
		size = 0;
	}
	
	public synchronized Node<T> getHead() {
		return head;
	}
	
	public synchronized void clear() {
		// The finally block resets head, tail and size even if marking a node throws.
		try {
			for (Node<T> i = head; i != null; ) {
				Node<T> next;
				
				// Read first, since the next line clears i.next and would end the walk.
				next = i.next;
				
				i.prev = null;
				i.next = null;
				
				i.linkCount = 0;
				i.setLinked(false);
				
				i = next;
			}
		} finally {
			head = tail = null;
			size = 0;
		}
	}
	
	public synchronized Node<T> createNode(T t) {
		return new Node<>(this, t);
	}
	
	/**
	 * Gives null for the tail or for a node not in the list.
	 */
	public synchronized Node<T> getNext(Node<T> node) {
		
		if (node == null) {
			throw new NullPointerException("5-1");
		}
		
		if (node.getList() != this) {
			throw new NullPointerException("5-2");
		}
		
		return node.next;
	}
	
	public synchronized Node<T> getPrev(Node<T> node) {
		
		if (node == null) {
			throw new NullPointerException("4-1");
		}
		
		if (node.getList() != this) {
			throw new NullPointerException("4-2");
		}
		
		return node.prev;
	}
	
	/**
	 * Size drops only if node was head, tail or had a neighbour, so unlinking a detached node
	 * changes nothing. A sole node is both head and tail, so both become null and size falls from
	 * 1 to 0.
	 */
	private void unlink(Node<T> node) {
		Node<T> prev = node.prev;
		Node<T> next = node.next;
		
		boolean unlinked = false;
		
		if (node == head) {
			head = head.next;
			unlinked = true;
		}
		
		if (node == tail) {
			tail = tail.prev;
			unlinked = true;
		}
		
		if (prev != null) {
			prev.next = next;
			unlinked = true;
		}
		
		if (next != null) {
			next.prev = prev;
			unlinked = true;
		}
		
		if (unlinked) {
			size--;
		}
		
		node.prev = null;
		node.next = null;
	}
	
	public synchronized int getSize() {
		return size;
	}
}
