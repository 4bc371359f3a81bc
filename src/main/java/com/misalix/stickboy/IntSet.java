/*
 * Stores distinct ints in a sorted, growable array and finds them by binary search. set inserts in
 * order by shifting the tail right, clear removes by shifting it left, and has rejects values
 * outside the stored minimum and maximum before searching. The array is never shrunk.
 */
package com.misalix.stickboy;

/**
 * 实现一个有序的Int Set, 用二分法查找.
 */
public class IntSet {
    /**
     * Sorted ascending in indices 0 to size - 1; entries at or past size are ignored.
     */
    int[] data;
    int size;
    int cap;

    public IntSet() {
        this(2);
    }

    public IntSet(int x) {
        data = new int[x];
        cap = x;
    }

    /** 删除指定的值, 如果存在, 返回true. 否则, 返回false */
    public boolean clear(int value) {
        boolean found = false;
        if (size != 0) {
            int p = 0, q = size - 1;
            while (p <= q) {
                final int mid = (p + q) / 2;
                final int v = data[mid];
                if (v == value) {
                    found = true;
                    --size;
                    // Elements after mid move one slot left. Removing 5 from [1, 5, 9] copies 9 to
                    // index 1, and size becomes 2.
                    final int tail = size - mid;
                    if (tail > 0) {
                        System.arraycopy(data, mid + 1, data, mid, tail);
                    }
                    break;
                } else if (v < value) {
                    p = mid + 1;
                } else {
                    q = mid - 1;
                }
            }
        }
        return found;
    }

    /** 清理所有项目 */
    public void clearAll() {
        size = 0;
    }

    protected void grow(int minCap) {
        if (cap < minCap) {
            // Doubles the capacity, or jumps straight to minCap if that is larger, and copies only
            // the live entries.
            int c = Math.max(cap + cap, minCap);
            int[] a = new int[c];
            System.arraycopy(data, 0, a, 0, size);
            cap = c;
            data = a;
        }
    }

    public boolean has(int x) {
        boolean has = false;
        if (size != 0 && x >= data[0] && x <= data[size - 1]) {
            int p = 0, q = size - 1;
            while (p <= q) {
                final int mid = (p + q) / 2;
                final int v = data[mid];
                if (v == x) {
                    has = true;
                    break;
                } else if (v < x) {
                    p = mid + 1;
                } else {
                    q = mid - 1;
                }
            }
        }
        return has;
    }

    /** 如果该项已存在, 返回true. 否则插入该项, 返回false */
    public boolean set(int x) {
        // Growth happens before the duplicate check, so setting an existing value can still
        // enlarge a full array.
        grow(size + 1); // 额外增加1个容量

        // 查找待插入的位置
        if (size == 0) {
            data[size++] = x;
        } else {
            int p = 0, q = size - 1;
            while (p <= q) {
                final int mid = (p + q) / 2;
                final int v = data[mid];
                if (v == x) {
                    return true;
                } else if (v < x) {
                    p = mid + 1;
                } else /* when(v > x) */ {
                    q = mid - 1;
                }
            }
            // After the search, p is the first index whose value exceeds x. Inserting 4 into [1,
            // 3, 7] ends with p = 2, so 7 shifts right, giving [1, 3, 4, 7].
            if (p == size) { // 插入到末尾无需移动内存
                data[size++] = x;
            } else {
                final int tail = size - p;
                // [0 - p) [p, size)
                // p之后的元素, 向后移动1位
                System.arraycopy(data, p, data, p + 1, tail);
                data[p] = x;
                ++size;
            }
        }
        return false;
    }

    /** 包含多少项 */
    public int size() {
        return size;
    }
}
