/*
 * Dispatches integer-keyed events synchronously to registered observers through a single lazily
 * created instance. postNotificationName checks the id against the animation whitelist, and
 * postNotificationNameInternal then either queues the event while an animation runs or calls each
 * observer's didReceivedNotification in list order. A broadcast depth counter makes addObserver
 * and removeObserver queue their changes while any dispatch is running. The outermost dispatch
 * applies those changes when it finishes, removals before additions. setAnimationInProgress(false)
 * replays the queued posts in their original order.
 */
package com.elvodor.utils;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {
	
	public static final int didAdsUpdated;
	public static final int didUserUpdated;
	public static final int didSettingsUpdated;
	/**
	 * Starts at 1 and is read by the static block below, which runs after this initializer because
	 * of textual order, so didUserUpdated is 1, didAdsUpdated 2 and didSettingsUpdated 3 whatever
	 * their declaration order.
	 */
	private static int totalEvents = 1;
	/**
	 * Volatile, so the double-checked read in getInstance sees a fully constructed object.
	 */
	private static volatile NotificationCenter Instance = null;
	
	private SparseArray<ArrayList<Object>> observers = new SparseArray<>();
	/**
	 * Keyed by event id, like addAfterBroadcast; filled only while broadcasting is above zero and
	 * emptied by the outermost dispatch.
	 */
	private SparseArray<ArrayList<Object>> removeAfterBroadcast = new SparseArray<>();
	private SparseArray<ArrayList<Object>> addAfterBroadcast = new SparseArray<>();
	private ArrayList<DelayedPost> delayedPosts = new ArrayList<>(10);
	private int[] allowedNotifications;
	/**
	 * Nesting depth of dispatches: a handler that posts another event raises it to 2, and queued
	 * observer changes wait until it is back to 0.
	 */
	private int broadcasting = 0;
	private boolean animationInProgress;
	
	static {
		didUserUpdated = totalEvents++;
		didAdsUpdated = totalEvents++;
		didSettingsUpdated = totalEvents++;
	}
	
	public static NotificationCenter getInstance() {
		// Reads the volatile field once on the fast path and locks only when it is still null.
		NotificationCenter localInstance = Instance;
		if (localInstance == null) {
			synchronized (NotificationCenter.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new NotificationCenter();
				}
			}
		}
		return localInstance;
	}
	
	public interface NotificationCenterDelegate {
		
		void didReceivedNotification(int id, Object... args);
	}
	
	private class DelayedPost {
		
		private Object[] args;
		private int id;
		
		private DelayedPost(int id, Object[] args) {
			this.id = id;
			this.args = args;
		}
	}
	
	public void setAllowedNotificationsDutingAnimation(int[] notifications) {
		this.allowedNotifications = notifications;
	}
	
	public void setAnimationInProgress(boolean val) {
		this.animationInProgress = val;
		// Each replayed post passes allowedDuringAnimation as true, so it cannot be queued again,
		// and the list is cleared only after all of them are dispatched.
		if ((!this.animationInProgress) && (!this.delayedPosts.isEmpty())) {
			for (DelayedPost delayedPost : this.delayedPosts) {
				postNotificationNameInternal(delayedPost.id, true, delayedPost.args);
			}
			this.delayedPosts.clear();
		}
	}
	
	public boolean isAnimationInProgress() {
		return this.animationInProgress;
	}
	
	public void postNotificationName(int id, Object... args) {
		boolean allowedToCall = false;
		// With a null whitelist, every post is delayed while an animation runs.
		if (this.allowedNotifications != null) {
			for (int a = 0; a < this.allowedNotifications.length; a++) {
				if (this.allowedNotifications[a] == id) {
					allowedToCall = true;
					break;
				}
			}
		}
		postNotificationNameInternal(id, allowedToCall, args);
	}
	
	public void postNotificationNameInternal(int id, boolean allowedDuringAnimation, Object... args) {
		if ((!allowedDuringAnimation) && (this.animationInProgress)) {
			DelayedPost delayedPost = new DelayedPost(id, args);
			this.delayedPosts.add(delayedPost);
			return;
		}
		this.broadcasting += 1;
		// Observers are cast to NotificationCenterDelegate only here, so registering any other
		// type fails at dispatch with ClassCastException.
		ArrayList<Object> objects = this.observers.get(id);
		if ((objects != null) && (!objects.isEmpty())) {
			for (int a = 0; a < objects.size(); a++) {
				((NotificationCenterDelegate) objects.get(a)).didReceivedNotification(id, args);
			}
		}
		this.broadcasting -= 1;
		if (this.broadcasting == 0) {
			// Example: an observer removed and then re-added during one broadcast is removed first
			// and then re-registered, so it ends up registered.
			if (this.removeAfterBroadcast.size() != 0) {
				for (int a = 0; a < this.removeAfterBroadcast.size(); a++) {
					int key = this.removeAfterBroadcast.keyAt(a);
					ArrayList<Object> arrayList = this.removeAfterBroadcast.get(key);
					for (int b = 0; b < arrayList.size(); b++) {
						removeObserver(arrayList.get(b), key);
					}
				}
				this.removeAfterBroadcast.clear();
			}
			if (this.addAfterBroadcast.size() != 0) {
				for (int a = 0; a < this.addAfterBroadcast.size(); a++) {
					int key = this.addAfterBroadcast.keyAt(a);
					ArrayList<Object> arrayList = this.addAfterBroadcast.get(key);
					for (int b = 0; b < arrayList.size(); b++) {
						addObserver(arrayList.get(b), key);
					}
				}
				this.addAfterBroadcast.clear();
			}
		}
	}
	
	public void addObserver(Object observer, int id) {
		if (this.broadcasting != 0) {
			ArrayList<Object> arrayList = this.addAfterBroadcast.get(id);
			if (arrayList == null) {
				arrayList = new ArrayList<>();
				this.addAfterBroadcast.put(id, arrayList);
			}
			arrayList.add(observer);
			return;
		}
		ArrayList<Object> objects = this.observers.get(id);
		if (objects == null) {
			this.observers.put(id, (objects = new ArrayList<>()));
		}
		// A second registration for the same id is ignored, including one replayed from
		// addAfterBroadcast.
		if (objects.contains(observer)) {
			return;
		}
		objects.add(observer);
	}
	
	public void removeObserver(Object observer, int id) {
		if (this.broadcasting != 0) {
			ArrayList<Object> arrayList = this.removeAfterBroadcast.get(id);
			if (arrayList == null) {
				arrayList = new ArrayList<>();
				this.removeAfterBroadcast.put(id, arrayList);
			}
			arrayList.add(observer);
			return;
		}
		ArrayList<Object> objects = this.observers.get(id);
		if (objects != null) {
			// ArrayList.remove drops the first equal entry, and an unknown observer or id is
			// ignored.
			objects.remove(observer);
		}
	}
}
