/*
 * Returns random elements from a private copy of an array while capping consecutive repeats of one
 * slot; counters track slot positions, not the elements that move between them. Also holds
 * standalone int-array searches: binary search, search in a rotated sorted array, and the index
 * range of a repeated value.
 */
package com.misalix;

public class Chooser<T> {
	private T[] array;
	private int[] counter;
	private int last;
	private int max_count;

	public Chooser(T[] array, int max_count) {
		if (array == null || array.length < 2 || max_count < 1) {
			throw new IllegalArgumentException("bad args");
		}
		this.array = (T[]) new Object[array.length];
		this.counter = new int[array.length];
		last = 0;
		this.max_count = max_count;
		System.arraycopy(array, 0, this.array, 0, array.length);
	}
	
	// -1表示没有
	// sorted arrary.
	private static int b_ge(int[] a, int target, int lo, int hi) {
		int m = 0;
		while (lo <= hi) {
			m = (lo + hi) >> 1;
			if (a[m] <=  target) {
				lo = m + 1;
			}
			else {
				hi = m - 1;
			}
		}
		
		return hi;
	}
	
	// sorted arrary.
	// lo == a.length, 表示没有
	private static int b_le(int[] a, int target, int lo, int hi) {
		int m = 0;
		while (lo <= hi) {
			m = (lo + hi) >> 1;
			if (a[m] < target) {
				lo = m + 1;
			}
			else {
				hi = m - 1;
			}
		}
		
		return lo;
	}
	
	private static int b_search(int[] a, int target, int lo, int hi) {
		int m = 0;
		while (lo <= hi) {
			m = (lo + hi) / 2;
			int diff = a[m] - target;
			if (diff == 0) {
				return m;
			}
			if (diff < 0) {
				lo = m + 1;
			}
			else {
				hi = m - 1;
			}
		}
		return -1;
	}
	
	/**
	 * Whichever half has ordered ends is binary-searched if target lies between them, else the
	 * other half is searched recursively; {4,5,6,1,2} for 1 skips 0..2 and finds index 3.
	 */
	private static int search(int[] a, int target, int lo, int hi) {
		if (lo > hi) {
			return -1;
		}
		int m = (lo + hi) / 2;
		int ret = -1;
		if (a[lo] <= a[m]) {
			// lo ~ m is sorted
			if (a[lo] <= target && target <= a[m]) {
				// lo ~ m
				ret = b_search(a, target, lo, m);
			}
			else {
				ret = search(a, target, m + 1, hi);
			}
		}
		else {
			// m ~ hi is sorted
			if (a[m] <= target && target <= a[hi]) {
				// m ~ hi
				ret = b_search(a, target, m, hi);
			}
			else {
				ret = search(a, target, lo, m - 1);
			}
		}
		return ret;
	}

	/**
	 * Once a repeated slot's count has already reached max_count, the element there moves to slot
	 * N-1 and one redraw is made from the slots before it; the constructor's length check keeps
	 * that range non-empty.
	 */
	public T choose() {
		int N = array.length;
		int rand = random(N);
		if (rand == last) {
			if (counter[rand]++ >= max_count) {
				//表明改数据已经连续选够了。
				//1. 放到最后。
				//需要放到最后
				if (rand != N-1) {
					T tmp = array[rand];
					array[rand] = array[N-1];
					array[N-1] = tmp;
				}
				//2.
				N = N-1;
				//3.
				rand = random(N);
				
				//4. 重新计数
				counter[rand] = 1;
				last = rand;
			}
		}
		else {
			counter[rand] = 1;
			last = rand;
		}
		return array[rand];
	}

	int random(int range) {
		return (int) (range * Math.random());
	}
	
	//array is a (possibly rotated) sorted array. 
	public int search(int[] array, int num) {
		return search(array, num, 0, array.length - 1);
	}
	
	/**
	 * {1,2,2,2,3} searched for 2 hits index 2, which is widened to {1,3}; a miss gives {-1,-1}.
	 */
	public int[] searchRange(int[] array, int num) {
		int[] result = new int[2];
		
		int lo = 0, hi = array.length - 1;
		while (lo <= hi) {
			int m = (lo + hi) / 2;
			int diff = array[m] - num;
			if(diff == 0) {
				int lower = b_le(array, num, lo, m);
				int upper = b_ge(array, num, m, hi);
				result[0] = lower;
				result[1] = upper;
				return result;
			}
			else if(diff < 0) {
				lo = m + 1;
			}
			else {
				hi = m - 1;
			}
		}
		
		result[0] = -1;
		result[1] = -1;
		return result;
	}
	
}
