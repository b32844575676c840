/*
 * Stand-in for the maker's drawer fragment, its views built in code: the feature image, the app's
 * primary commands, then the drawer's own items (share app, fan mail, sponsor, premium). A tap on
 * an item hands it to the app's listener.
 */
package com.bravimex.apps.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NavbarFragment extends Fragment {

	public interface onItemSelectedListener {
		void onItemSelected(NavbarItem item);
	}

	private final ArrayList<NavbarItem> primaryCommands = new ArrayList<>();
	private final NavbarItem shareItem = new NavbarItem("Share App", "share", null, "shareapp");
	private final NavbarItem fanmailItem = new NavbarItem("Fan Mail", "mail", null, "fanmail");
	private final NavbarItem sponsorItem = new NavbarItem("Sponsor", "star", null, "sponsor");
	private final NavbarItem premiumItem = new NavbarItem("Premium", "diamond", null, "premium");
	private onItemSelectedListener listener;
	private ApeAppsAccountHelper accountHelper;
	private LinearLayout list;
	private int featureImage;
	private boolean premiumVisible = false;
	private boolean sponsorVisible = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		render();
		return scroll;
	}

	public void setNavItemSelected(onItemSelectedListener listener) {
		this.listener = listener;
	}

	public void initNavbar(boolean showAccount, String facebookAppId, ApeAppsPromotion aap, boolean showSocial, boolean showMore) {
		accountHelper = new ApeAppsAccountHelper();
	}

	public void setNavbarFeatureImage(int resId) {
		featureImage = resId;
		render();
	}

	public void setPremiumVisibility(boolean visible) {
		premiumVisible = visible;
		render();
	}

	public void setSponsorVisibility(boolean visible) {
		sponsorVisible = visible;
		render();
	}

	public void addPrimaryCommand(NavbarItem item) {
		primaryCommands.add(item);
		render();
	}

	public void clearPrimaryCommands() {
		primaryCommands.clear();
		render();
	}

	public ApeAppsAccountHelper getApeAppsAccountHelper() {
		return accountHelper;
	}

	private void render() {
		if (list == null) {
			return;
		}
		list.removeAllViews();
		if (featureImage != 0) {
			ImageView feature = new ImageView(getActivity());
			feature.setImageResource(featureImage);
			list.addView(feature);
		}
		ArrayList<NavbarItem> items = new ArrayList<>(primaryCommands);
		items.add(shareItem);
		items.add(fanmailItem);
		if (sponsorVisible) {
			items.add(sponsorItem);
		}
		if (premiumVisible) {
			items.add(premiumItem);
		}
		for (final NavbarItem item : items) {
			TextView row = new TextView(getActivity());
			row.setText(item.getText());
			row.setPadding(32, 32, 32, 32);
			row.setTextColor(Color.BLACK);
			if (item.getColor() != null) {
				row.setBackgroundColor(Color.parseColor(item.getColor()));
				row.setTextColor(Color.parseColor(ThemeSetter.getForeground(item.getColor())));
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemSelected(item);
					}
				}
			});
			list.addView(row);
		}
	}
}
