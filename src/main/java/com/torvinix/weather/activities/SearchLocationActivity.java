/*
 * An Android screen for searching locations by typed text. Debounced typing runs a local lookup
 * through AddressKeyHelper, and results appear in the list. A server request is sent when that
 * lookup finds nothing, when the recent-search label is tapped, or when the keyboard's search
 * action fires. A 15-second timeout runs alongside each request. A parsed response is saved
 * through AddressKeyHelper and then read back to fill the list. The fields searching, currentText
 * and lastQuery coordinate the debounce, server, timeout and response paths so that stale results
 * are dropped. Tapping a row stores the address unless it is already saved, then closes the
 * screen.
 */
package com.torvinix.weather.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.adapters.AdapterSearch;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.location.ResultSearch;
import com.torvinix.weather.models.location.WunderResult;
import com.torvinix.weather.models.search.SearchAddress;
import com.torvinix.weather.models.search.SearchAddressEntity;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.ToastUtils;
import unnamed.WeatherUtils;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;
import unnamed.UrlBuilder;
import io.reactivex.functions.Consumer;
import unnamed.JsonHelper;
import unnamed.RequestType;
import unnamed.ApiRequest;
import com.blankj.utilcode.util.KeyboardUtils;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.AddressStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RecyclerItemListener;

/**
 * Implements RecyclerItemListener so AdapterSearch can report row taps back to onItemClick.
 */
public class SearchLocationActivity
        extends AppBaseActivity
        implements RecyclerItemListener
{
    @BindView(R.id.tv_recent_address_searched)
    public TextView            tvRecentSearch;
    @BindView(R.id.iv_close)
    public ImageView           ivClose;
    @BindView(R.id.adView)
    public LinearLayout        llBannerBottom;
    @BindView(R.id.lv_search_location)
    public ListView            lvSearchLocation;
    @BindView(R.id.et_search_location)
    public EditText            etSearch;
    @BindView(R.id.progressBar)
    public View                progressBar;
    @BindView(R.id.container_search)
    public View                rootContainer;

    /**
     * Backs the ListView: it is cleared and refilled in place before setupAdapter rebuilds the
     * adapter, and onItemClick indexes it by row position.
     */
    public ArrayList<Address>  addresses = new ArrayList<>();
    public AdapterSearch       adapter;
    /**
     * Created in setupSearchSubject, which initViews calls before attaching the text watcher that
     * pushes into it.
     */
    public PublishSubject<String> searchSubject;
    /**
     * Created lazily by resetServerTimeout and used only to post and cancel timeoutTask.
     */
    public Handler             handler;
    /**
     * Written by the global layout listener and read by the close button and the delayed banner
     * runnable.
     */
    public boolean             keyboardVisible = false;
    /**
     * Posted 15 seconds after each server request. It acts only if the response has not already
     * cleared searching.
     */
    public Runnable    timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(searching)
            {
                searching = false;

                ErrorLogger.log("Time out search address");

                progressBar.setVisibility(View.GONE);
                triggerLocalSearch(etSearch.getText().toString().trim());
                // Clearing lastQuery lets a later local search for the same text run again.
                lastQuery = "";
            }
        }
    };

    /**
     * Set to true by triggerServerSearch and cleared by whichever comes first, the timeout or the
     * saved response; the later one then does nothing.
     */
    public boolean searching   = false;
    /**
     * Holds the raw, untrimmed box text and is compared with callback keys to discard results for
     * text the user has since changed.
     */
    public String  currentText = "";
    /**
     * Trimmed text of the latest server request; triggerLocalSearch skips any key equal to it.
     */
    public String  lastQuery   = "";

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_search_location;
    }

    /**
     * Debounce typing so a search runs only after the user pauses
     */
    private void setupSearchSubject()
    {
        searchSubject = PublishSubject.create();
        // Only the last value in a 400 ms quiet period passes: typing "Par" then "Paris" within
        // 400 ms emits only "Paris". It is delivered on the main thread because triggerLocalSearch
        // touches views.
        searchSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String s)
                    {
                        // Empty text is already handled directly in onTextChanged, so only
                        // non-empty text reaches the local search.
                        if(s != null && !s.isEmpty())
                        {
                            triggerLocalSearch(s);
                        }
                    }
                });
    }

    /**
     * Close banner when keyboard show
     */
    private void setupKeyboardListener()
    {
        final ViewTreeObserver observer = rootContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Root view height minus container height. A gap over 200 pixels is treated as the
                // soft keyboard being shown, e.g. 1920 - 1100 = 820 means visible.
                int heightDiff = rootContainer.getRootView().getHeight() - rootContainer.getHeight();

                if(heightDiff > 200)
                {
                    // KeyBoard Visible
                    keyboardVisible = true;
                    llBannerBottom.setVisibility(View.GONE);
                }
                else
                {
                    // KeyBoard not Visible
                    keyboardVisible = false;
                    // Checks keyboardVisible again after 250 ms, so if the keyboard reappears
                    // within that time the banner stays hidden.
                    new Handler()
                            .postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(!keyboardVisible)
                                    {
                                        llBannerBottom.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 250);
                }
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState)
    {
        // The label stays hidden until a local search returns matches.
        tvRecentSearch.setVisibility(View.GONE);
        // The subject must exist before the text watcher below can call onNext on it.
        setupSearchSubject();
        setupKeyboardListener();
        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close button acts in three steps: clear the text, then hide the keyboard,
                // then leave the screen.
                if(!etSearch.getText().toString().isEmpty())
                {
                    etSearch.setText("");
                }
                else
                {
                    // Hide keyboard
                    if(keyboardVisible)
                    {
                        KeyboardUtils.hideSoftInput(etSearch);
                    }
                    else
                    {
                        onBackPressed();
                    }
                }
            }
        });

        tvRecentSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tvRecentSearch.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(etSearch);
                // Tapping the recent-search label forces a server query for the trimmed text.
                triggerServerSearch(etSearch.getText().toString().trim());
            }
        });

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                currentText = etSearch.getText().toString();
                // Empty text clears the list at once, bypassing the debounce, and starts no
                // search.
                if(etSearch.getText().toString().isEmpty())
                {
                    tvRecentSearch.setVisibility(View.GONE);
                    addresses.clear();
                    setupAdapter();
                }
                else
                {
                    // The untrimmed text is sent, so the local search key matches currentText
                    // exactly.
                    searchSubject.onNext(etSearch.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's search key forces a server query. Returning true consumes the
                // action; other actions fall through.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    tvRecentSearch.setVisibility(View.GONE);
                    KeyboardUtils.hideSoftInput(etSearch);
                    triggerServerSearch(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Close screen
     */
    private void closeScreen()
    {
        finish();
    }

    @Override
    public void onResponse(RequestType source, String response, String key)
    {
        super.onResponse(source, response, key);

        ErrorLogger.log("searchText: " + key);

        // Only location responses are handled. The key is the search text passed as the last
        // argument to ApiRequest.execute in triggerServerSearch.
        if(source.equals(RequestType.LOCATION_REQUEST))
        {
            //Parse response to wunderResult
            WunderResult wunderResult   = parseWunderResult(response);
            ResultSearch resultSearch   = null;

            if(wunderResult != null)
            {
                // If parsing or conversion yields null, nothing is saved and searching stays true
                // until the timeout fires.
                resultSearch   = wunderResult.toTOHResult();
            }

            if(resultSearch != null)
            {
                cacheSearchResults(key, resultSearch);
            }
        }
    }

    /**
     * Parse data to WunderResult object
     *
     * @param response JSON response from server
     *
     * @return WunderResult model
     */
    private WunderResult parseWunderResult(String response)
    {
        JsonObject jsonObject;
        WunderResult result = null;
        try
        {
            // The body is parsed into a JsonObject and then mapped by Gson onto WunderResult; any
            // exception leaves the result null.
            jsonObject = JsonHelper.fromJson(response, JsonObject.class);
            result = new GsonBuilder().create()
                    .fromJson(jsonObject, new TypeToken<WunderResult>()
                    {
                    }.getType());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get data from server success, show result to UI and save to local cache
     * With key: text search, value: result
     */
    private void cacheSearchResults(final String searchText, final ResultSearch resultSearch)
    {
        // Nothing is saved for an empty key or a result without a list.
        if(searchText == null || searchText.isEmpty() || resultSearch == null || resultSearch.results == null)
        {
            return;
        }
        SearchAddress moAddressSearch = new SearchAddress();
        // The entry is stored under the search text with diacritics removed.
        moAddressSearch.key = WeatherUtils.removeDiacritics(searchText);
        List<SearchAddressEntity> moAddressSearches = new ArrayList<>();

        for(int i = 0; i < resultSearch.results.size(); i++)
        {
            // An entry that throws, e.g. one without geometry, is skipped while the others are
            // kept.
            try
            {
                Address address     = resultSearch.results.get(i);
                SearchAddressEntity entity  = new SearchAddressEntity();
                entity.address_name = address.getFormatted_address();
                entity.country_name = "";
                entity.latitude     = address.getGeometry().getLocation().getLat();
                entity.longitude    = address.getGeometry().getLocation().getLng();

                moAddressSearches.add(entity);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        moAddressSearch.results = moAddressSearches;

        // The save runs on an io thread; its completion is handled on the main thread.
        AddressKeyHelper.getInstance()
                .saveSearchAddress(this, moAddressSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer()
                {

                    @Override
                    public void accept(Object o)
                    {
                        // The UI is refreshed only if the user has not typed anything since the
                        // request was sent (the search text is sent trimmed) and the timeout has not
                        // already fired. The results are then read back from the local store rather
                        // than taken from the response.
                        if(searchText.trim().equals(currentText.trim()) && searching)
                        {
                            // Clearing searching here makes the pending timeout do nothing when it
                            // fires.
                            searching = false;
                            AddressKeyHelper.getInstance()
                                    .searchAddress(SearchLocationActivity.this, searchText, new AddressKeyHelper.SearchCallback()
                                    {
                                        @Override
                                        public void onSearchResult(String queryText, List<Address> result)
                                        {
                                            progressBar.setVisibility(View.GONE);
                                            tvRecentSearch.setVisibility(View.GONE);
                                            lastQuery = "";
                                            // Checked again because the store lookup is
                                            // asynchronous and the text may have changed
                                            // meanwhile.
                                            if(etSearch.getText().toString().trim().equals(queryText.trim()))
                                            {
                                                try
                                                {
                                                    addresses.clear();
                                                    addresses.addAll(result);
                                                    setupAdapter();
                                                }
                                                catch(Exception e)
                                                {
                                                    ErrorLogger.log(e);
                                                }

                                                if(addresses.isEmpty())
                                                {
                                                    // An empty result after a completed server search is
                                                    // reported with a toast.
                                                    ToastUtils.showShort(R.string.abc_no_items);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Create adapter for listView
     */
    public void setupAdapter()
    {
        // A new adapter is built over the same list on every refresh.
        adapter = new AdapterSearch(this, addresses, this);
        lvSearchLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lvSearchLocation.setVisibility(View.VISIBLE);
    }

    /**
     * Send request to server to search location API
     */
    private void triggerServerSearch(String text)
    {
        // Without a network connection the user gets a toast; no request is sent and searching is
        // left unchanged.
        if(!NetworkUtils.isConnected())
        {
            ToastUtils.showShort(R.string.abc_network_not_available);
            return;
        }
        // lastQuery is recorded before sending, so debounced local searches for this text are
        // skipped while the request is pending.
        lastQuery = text;
        progressBar.setVisibility(View.VISIBLE);
        searching = true;
        ErrorLogger.log("searchOnServer");
        new ApiRequest().execute(UrlBuilder.buildSearchUrl(text), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, text);
        // Each new request restarts the 15-second window.
        resetServerTimeout();
    }

    /**
     * Handle when request search on server not response
     * after the timeout we stop waiting for it and show local search
     */
    public void resetServerTimeout()
    {
        if(handler == null)
        {
            handler = new Handler();
        }

        // Any pending timeout is removed first, so only one is ever queued.
        handler.removeCallbacks(timeoutTask);
        // Set timeout for search location to 15 seconds
        handler.postDelayed(timeoutTask, 15000L);
    }

    /**
     * Show list of locations user search
     * This data has stored from cache local
     *
     * @param keySearch key search, we use this to filter data search
     */
    private void triggerLocalSearch(final String keySearch)
    {
        // Skips a lookup for the text already sent to the server.
        if(!lastQuery.equals(keySearch))
        {
            ErrorLogger.log("searchLocal");
            AddressKeyHelper.getInstance().searchAddress(this, keySearch, new AddressKeyHelper.SearchCallback()
            {
                @Override
                public void onSearchResult(String key, List<Address> result)
                {
                    // Drops results for text that is no longer in the box.
                    if(currentText.equals(key))
                    {
                        try
                        {
                            addresses.clear();
                            // Caps the list at 50 entries: 120 matches show the first 50.
                            if(result.size() >= 50)
                            {
                                List<Address> addressSubList = result.subList(0, 50);
                                addresses.addAll(new ArrayList<>(addressSubList));
                            }
                            else
                            {
                                addresses.addAll(result);
                            }
                            setupAdapter();

                            // With no local match the query goes to the server. Otherwise the
                            // recent-search label is shown, and tapping it sends a server query.
                            if(addresses.isEmpty())
                            {
                                tvRecentSearch.setVisibility(View.GONE);
                                triggerServerSearch(keySearch);
                            }
                            else
                            {
                                tvRecentSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        catch(Exception e)
                        {
                            ErrorLogger.log(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public synchronized void finishOnce()
    {
        closeScreen();
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick)
    {
        // Only taps on a row's item view are handled.
        if(view.getId() == R.id.ll_item_search)
        {
            // The tapped address is compared case-insensitively with every saved address by
            // formatted address.
            final ArrayList<Address> savedAddresses = AddressStore.getAddresses(this);
            boolean alreadySaved                    = false;

            for(int i = 0; i < savedAddresses.size(); i++)
            {
                if(addresses.get(position).getFormatted_address().equalsIgnoreCase(savedAddresses.get(i).getFormatted_address()) &
                        savedAddresses.get(i).getFormatted_address() != null)
                {
                    alreadySaved = true;
                }
            }

            // A new address is stored and returned with RESULT_OK under KEY_ADD_ADDRESS_SEARCH. An
            // already-saved one just closes the screen with no result set.
            if(!alreadySaved)
            {
                AddressStore.addAddress(this, addresses.get(position));
                final Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                intent.putExtra("KEY_ADD_ADDRESS_SEARCH", addresses.get(position));
            }
            finish();
        }
    }
}
