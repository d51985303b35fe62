/*
 * Shows one of three tab fragments in the shared R.id.layout container and marks its tab and icon
 * as selected. The tabs, icons and fragments arrays line up by index: 0 is cook, 1 is market, 2 is
 * self. Every tap goes through select, which adds a fragment the first time its tab is chosen.
 * After that it only shows or hides fragments, so they keep their state.
 */
package com.dalvevia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dalvevia.fragment.CookFragment;
import com.dalvevia.fragment.MakertFragment;
import com.dalvevia.fragment.SelfFragment;
import com.dalvevia.statusbar.StatusBarCompat;

/**
 * The main screen: three tabs at the foot (cook, market, self), each hosting its fragment.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private View[] tabs;
	private ImageView[] icons;
	/**
	 * Starts empty; select fills an entry the first time that tab is chosen.
	 */
	private Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = new View[] { findViewById(R.id.cook), findViewById(R.id.makert), findViewById(R.id.self) };
		icons = new ImageView[] { (ImageView) findViewById(R.id.cook_icon), (ImageView) findViewById(R.id.makert_icon),
				(ImageView) findViewById(R.id.self_icon) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));
		// This must come after tabs and icons are set, because select updates both arrays.
		select(0);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against each tab view; a view that is no tab selects nothing.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				select(i);
			}
		}
	}

	/**
	 * Shows the fragment of the tab, creating it on first use, and marks the tab selected.
	 */
	private void select(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					// Index 0 makes the cook fragment, 1 the market fragment, and any other index
					// the self fragment.
					fragments[i] = i == 0 ? new CookFragment() : i == 1 ? new MakertFragment() : new SelfFragment();
					// Each fragment is added only once; later selects use show and hide instead of
					// replacing it.
					transaction.add(R.id.layout, fragments[i]);
				} else {
					transaction.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
			icons[i].setSelected(i == index);
		}
		transaction.commit();
	}
}
