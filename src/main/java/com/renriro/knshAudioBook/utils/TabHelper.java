package com.renriro.knshAudioBook.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps one fragment stack per Tab, the i-th root fragment being the root of the i-th Tab
 * constant (an activity with one root has only the HOME_PAGE stack). Only the top of the selected
 * stack is attached to the container; the others are detached, so a fragment that comes back on
 * top gets a new view and onResume again. Fragments are tagged when first added, and the tags are
 * what the saved state keeps.
 */
public class TabHelper {
  private static final String KEY_SELECTED_TAB = "tab_helper_selected_tab";
  private static final String KEY_TAG_COUNT = "tab_helper_tag_count";
  /**
   * One key per stack, followed by its index, e.g. "tab_helper_stack_0".
   */
  private static final String KEY_STACK = "tab_helper_stack_";

  private final FragmentManager fragmentManager;
  private final int containerId;
  private final List<Stack<Fragment>> stacks = new ArrayList<>();
  /**
   * Its ordinal is the index into stacks, so Tab constants and root order must match.
   */
  private Tab selectTab = Tab.HOME_PAGE;
  /**
   * Goes into every new tag and is saved with the state, so tags added after a restore never
   * repeat one that was restored.
   */
  private int tagCount = 0;

  /**
   * Rebuilds the stacks from savedInstanceState when it holds them; otherwise each root starts
   * its own stack, and fragments the FragmentManager restored into the container are removed so
   * that nothing untracked stays on screen.
   */
  public TabHelper(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId,
                   List<Fragment> rootFragments) {
    this.fragmentManager = fragmentManager;
    this.containerId = containerId;

    // restore fills stacks only on success, so after a failure stacks is still empty and fresh
    // stacks are built below.
    if (savedInstanceState != null && restore(savedInstanceState, rootFragments)) {
      return;
    }

    for (Fragment root : rootFragments) {
      Stack<Fragment> stack = new Stack<>();
      stack.push(root);
      stacks.add(stack);
    }

    // With no saved state nothing is shown until the caller switches tab; with state that could
    // not be restored, the fragments the FragmentManager brought back are dropped and the home
    // root is shown.
    if (savedInstanceState != null) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      for (Fragment fragment : fragmentManager.getFragments()) {
        // Only fragments in this container; fragments elsewhere are left alone.
        if (fragment.getId() == containerId) {
          transaction.remove(fragment);
        }
      }
      commit(transaction);
      switchTab(Tab.HOME_PAGE);
    }
  }

  private boolean restore(Bundle savedInstanceState, List<Fragment> rootFragments) {
    if (!savedInstanceState.containsKey(KEY_SELECTED_TAB)) {
      return false;
    }

    List<Stack<Fragment>> restored = new ArrayList<>();
    for (int i = 0; i < rootFragments.size(); i++) {
      Stack<Fragment> stack = new Stack<>();
      ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_STACK + i);
      if (tags == null || tags.isEmpty()) {
        // This tab was never shown, so its root was never added.
        stack.push(rootFragments.get(i));
      } else {
        for (String tag : tags) {
          Fragment fragment = fragmentManager.findFragmentByTag(tag);
          if (fragment == null) {
            // One fragment not found makes the whole restore fail, so no stack mixes restored and
            // fresh fragments.
            return false;
          }
          stack.push(fragment);
        }
      }
      restored.add(stack);
    }

    stacks.addAll(restored);
    // Saved as an ordinal, so reordering the Tab constants changes what saved state means.
    selectTab = Tab.values()[savedInstanceState.getInt(KEY_SELECTED_TAB)];
    tagCount = savedInstanceState.getInt(KEY_TAG_COUNT);
    return true;
  }

  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(KEY_SELECTED_TAB, selectTab.ordinal());
    outState.putInt(KEY_TAG_COUNT, tagCount);
    for (int i = 0; i < stacks.size(); i++) {
      ArrayList<String> tags = new ArrayList<>();
      for (Fragment fragment : stacks.get(i)) {
        // Fragments never added have no tag and are left out, so a tab never shown saves an empty
        // list.
        if (fragment != null && fragment.getTag() != null) {
          tags.add(fragment.getTag());
        }
      }
      outState.putStringArrayList(KEY_STACK + i, tags);
    }
  }

  /**
   * Shows the top of that tab's stack. A tab without a stack (beyond the roots given) is
   * ignored.
   */
  public void switchTab(Tab tab) {
    if (tab.ordinal() >= stacks.size()) {
      return;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // On the same tab nothing is detached, and showing the attached top again does nothing.
    if (tab != selectTab) {
      // Must come before selectTab changes, since getCurrentStack reads selectTab.
      detach(transaction, getCurrentStack().peek());
    }
    selectTab = tab;
    show(transaction, getCurrentStack().peek());
    commit(transaction);
  }

  /**
   * Shows that tab with its stack dropped back to the root.
   */
  public void switchTabToFirst(Tab tab) {
    if (tab.ordinal() >= stacks.size()) {
      return;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (tab != selectTab) {
      detach(transaction, getCurrentStack().peek());
    }
    selectTab = tab;
    dropToRoot(transaction);
    commit(transaction);
  }

  public void push(Fragment fragment) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Detached, not removed: the covered fragment keeps its state and gets a new view when it is
    // on top again.
    detach(transaction, getCurrentStack().peek());
    getCurrentStack().push(fragment);
    show(transaction, fragment);
    commit(transaction);
  }

  /**
   * Removes the top fragment; the root is never popped.
   */
  public void pop() {
    Stack<Fragment> stack = getCurrentStack();
    // A stack of one is just its root, so pop does nothing there.
    if (stack.size() <= 1) {
      return;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Removed, not detached, so the popped fragment is destroyed.
    remove(transaction, stack.pop());
    show(transaction, stack.peek());
    commit(transaction);
  }

  public void popToFirst() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    dropToRoot(transaction);
    commit(transaction);
  }

  /**
   * Empties the current stack, root included, and starts it again from the given fragment.
   */
  public void reloadToFirstFragment(Fragment fragment) {
    Stack<Fragment> stack = getCurrentStack();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Everything goes, root included; the old root is not kept anywhere.
    while (!stack.isEmpty()) {
      remove(transaction, stack.pop());
    }
    stack.push(fragment);
    show(transaction, fragment);
    commit(transaction);
  }

  public Tab getSelectTab() {
    return selectTab;
  }

  /**
   * The live stack: changing it directly skips the fragment transactions and the saved tags.
   */
  public Stack<Fragment> getCurrentStack() {
    return stacks.get(selectTab.ordinal());
  }

  private void dropToRoot(FragmentTransaction transaction) {
    Stack<Fragment> stack = getCurrentStack();
    while (stack.size() > 1) {
      remove(transaction, stack.pop());
    }
    show(transaction, stack.peek());
  }

  /**
   * A fragment gets its tag when first added (the transaction sets it at once); later it is only
   * attached again, which does nothing when it is attached already.
   */
  private void show(FragmentTransaction transaction, Fragment fragment) {
    if (fragment == null) {
      return;
    }
    if (fragment.getTag() == null) {
      // With tab 2 selected and tagCount 5, the tag is "tab2-5" and tagCount becomes 6.
      transaction.add(containerId, fragment, "tab" + selectTab.ordinal() + "-" + (tagCount++));
    } else {
      transaction.attach(fragment);
    }
  }

  private void detach(FragmentTransaction transaction, Fragment fragment) {
    // An untagged fragment was never added, so there is nothing to detach.
    if (fragment != null && fragment.getTag() != null) {
      transaction.detach(fragment);
    }
  }

  private void remove(FragmentTransaction transaction, Fragment fragment) {
    if (fragment != null && fragment.getTag() != null) {
      transaction.remove(fragment);
    }
  }

  /**
   * Navigation also follows network answers that can arrive after the activity saved its state;
   * losing that step is better than a crash.
   */
  private void commit(FragmentTransaction transaction) {
    transaction.commitAllowingStateLoss();
  }
}
