/*
 * Pools reusable items on a singly linked free list: reserve pops the head, creating a new entry
 * via itemForPool only when the list is empty, and release pushes an entry back on top.
 */
package com.pritelor.source.rvc.utils;

public abstract class ObjectPool<R> {
    public static class Entry<S> {
        S item;
        Entry<S> nextEntry;

        Entry(S item, Entry<S> nextEntry) {
            this.item = item;
            this.nextEntry = nextEntry;
        }

        public S get() {
            return this.item;
        }
    }

    private Entry<R> next = null;

    protected abstract R itemForPool();

    public void release(Entry<R> entry) {
        entry.nextEntry = this.next;
        this.next = entry;
    }

    public Entry<R> reserve() {
        if (this.next == null) {
            this.next = new Entry<>(itemForPool(), null);
        }
        Entry<R> entry = this.next;
        this.next = this.next.nextEntry;
        // Detaches the handed-out entry so it keeps no link into the free list.
        entry.nextEntry = null;
        return entry;
    }
}
