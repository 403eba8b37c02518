/*
 * Shows the user's saved alert keywords as expandable groups, each with a match count and an
 * unread count, and loads the job matches under one selected group page by page. When the view is
 * created, loadData reads the alerts from the local database and the fragment arguments, and
 * setListOfKeyword builds the keyword list and search filter before asking the pagination
 * presenter for counts per keyword. Selecting a group, by a tap or through an ALERT_KEYWORD
 * argument, clears every child list and calls callJobMatchesPresenter. Scrolling to the bottom
 * fetches the next page, and the fields pageNo, isRequestingJobs, isReachMaxJob, isSelectedItem
 * and selectedParentPosition decide whether a request is sent. Opening a job marks it read locally
 * and on the server, adjusts the counters and starts JobDetailActivity, whose result can mark the
 * job as applied.
 */
package com.lanletia.fragments.alerts_matches;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.fragments.advance_search.AdvancedSearchFragment;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobListPaginationPresenter;
import com.lanletia.fragments.alerts_matches.presenter.JobMatchListBody;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.jobmatches.JobMatchesFragment;
import com.lanletia.jobmatches.JobMatchesPresenter;
import com.lanletia.models.AdvanceSearch;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.JobAdvanceSearch;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;
import com.lanletia.models.Match;
import com.lanletia.models.Matches;
import com.lanletia.models.User;
import com.lanletia.presenter.JobPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host context must implement JobMatchesFragment.CallBackListener, otherwise onAttach throws a
 * ClassCastException.
 */
public class MatchesFragment extends Fragment {
    
    private final String TAG="MatchesFragment_TAG";

    // Host callback for updating the match counter in the navigation drawer
    JobMatchesFragment.CallBackListener mCallback;
    /**
     * Declares the same drawer-counter method as the host contract, but onAttach casts the context
     * to JobMatchesFragment.CallBackListener, not to this nested type.
     */
    public interface CallBackListener{
        void updateDrawerMatchCounter(int unread);
    }
    private View view;
    private NestedScrollView nestedScrollView;
    private TextView tvMatchesCount;
    private RecyclerView rvMatchList;
    /**
     * One entry per keyword from the count response, in response order. The adapter is built over
     * this same list, so each change here must be followed by one of the adapter's notify calls.
     */
    private List<Matches> matchesList;
    private ExpandableMatchesAdapter adapter;
    /**
     * Set when a detail screen is started and cleared in onActivityResult, so that a second tap
     * cannot open another detail screen while one is already showing.
     */
    private boolean isJobOpen = false;

    /**
     * Static, so the value read from the last arguments bundle is shared by every instance.
     */
    public static String FROM_SCREEN;
    String ALERT_KEYWORD=null;
    /**
     * Request code that onActivityResult matches to recognise results coming back from
     * JobDetailActivity.
     */
    public static int JOB_MATCHES_REQUEST_CODE = 1112;

    private User user;
    private RelativeLayout offlineView, loadingView;
    private LinearLayout noMatchView;

    private PreferenceHelper pref;
    private JobListPaginationPresenter jobListPaginationPresenter;
    /**
     * Read once when the field is initialised, through MainActivity's instance, and handed to the
     * adapter in initView.
     */
    private String dateConfig = PreferenceHelper.getInstance(MainActivity.getInstance()).getString("job_list_date_config");
    /**
     * Alert keywords from the local database. onClickJob and the alert selection use an index into
     * this list as a position in matchesList.
     */
    private ArrayList<String> keywords;
    private JobMatchesPresenter presenter;
    private JobAdvanceSearch jobAdvanceSearch;


    /**
     * Page requested next, starting at 1. It goes back to 1 on every title tap and goes up by one
     * after each page that returns jobs.
     */
    private int pageNo = 1;
    private int totalJobs;
    /**
     * isRequestingJobs stays true from the moment a page request is sent until its success or
     * failure callback runs. hasAdvanceSearchKey is set only when the arguments carry
     * advance_search.
     */
    private boolean isRequestingJobs = false,
            isFromScroll = false,
            hasAdvanceSearchKey = false;
    /**
     * keywordBuilder collects the alert keywords joined by commas. In this class it is read only
     * by the debug log.
     */
    private StringBuilder recruitMilitaryKeyword = new StringBuilder(), keywordBuilder=new StringBuilder();
    private JobSearchBody body;
    private JobPresenter recruitMilitaryJobPresenter;
    private String selectedJobTitle, selectedState;
    /**
     * isReachMaxJob becomes true after a page comes back empty. isSelectedItem is true while a
     * group is selected for loading. isAlert marks an opening for one specific alert.
     */
    private boolean isSelectedStateOnly = false, isReachMaxJob = false, isSelectedItem = false, isAlert=false;
    /**
     * -1 means no group is selected. The scroll listener does nothing while this value is
     * negative.
     */
    private int selectedParentPosition = -1;
    private List<String> listOfKeywords;
    /**
     * Running totals added up from the count response. They are shown in the header and sent to
     * the drawer.
     */
    private int totalUnreadCounts = 0, totalMatchJob = 0;
    private AlertDialog editDialog;
    /**
     * Kept in a field so that onDestroyView can remove this exact listener.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public MatchesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for this fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_job_matches, container, false);
        BasicUtils.setActionBar(((AppCompatActivity)getActivity()).getSupportActionBar(),
                new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        MainActivity.getInstance().setToolbar(false, true, getResources().getString(R.string.screen_jobmatches));

        //Initialize PreferenceHelper
        pref = PreferenceHelper.getInstance(view.getContext());
        // The userID of this user is sent with the count request, the job requests and the
        // mark-as-read call.
        user = AppController.getInstance().getDBAccess().getUser();

        jobListPaginationPresenter = new JobListPaginationPresenter(view.getContext());

        initView(view);
        addToBackTag(); //add matches fragment to back stack
return view;
    }

    //add this fragment to backtrack stack
    private void addToBackTag() {
        // Commits a transaction that holds no operations, so it only records a back stack entry
        // named matchlist.
        MainActivity.getInstance()._fragmentManager.getFragmentManager().beginTransaction().addToBackStack("matchlist").commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData starts the count request. The totals are still the zeros set in initView, so
        // the header shows zeros until the count response arrives.
        loadData();
        updateMatchesAndUnreadCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener refers to views of this fragment. Removing it stops scroll callbacks from
        // reaching it after the view is destroyed.
        nestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }
    //oncreate options menu
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    if (!menu.hasVisibleItems()) {
        // Inflates the menu only when the menu shows no items yet, so the same items are not added
        // twice.
        inflater.inflate(R.menu.menu_matches, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (JobMatchesFragment.CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CallBackListener");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The sort action opens AdvancedSearchFragment and passes the current filter, if there is
        // one, so the form can start from it.
        if (id == R.id.action_sort) {
            Bundle args = new Bundle();
            if(jobAdvanceSearch!=null){
                args.putSerializable("advance_search",jobAdvanceSearch);
            }
            MainActivity.getInstance()._fragmentManager.switchTo(AdvancedSearchFragment.class, args);
        }

        // Returns false for every item, including the sort action, so no selection is reported as
        // consumed here.
        return false;
    }

    void initView(View view){
        BasicUtils.analyticLog("matches");

        nestedScrollView = view.findViewById(R.id.scroll_view);

        tvMatchesCount = view.findViewById(R.id.tv_matches_count);

        rvMatchList = view.findViewById(R.id.rv_matches_list);

        loadingView = view.findViewById(R.id.view_loading_indicator);
        offlineView = view.findViewById(R.id.view_offline_indicator);
        noMatchView = view.findViewById(R.id.view_no_match);

        matchesList = new ArrayList<>();
        // Resets the totals each time the view is built, because the count response adds to them
        // instead of replacing them.
        totalMatchJob = 0;
        totalUnreadCounts = 0;

        rvMatchList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter works on matchesList itself, so the clears and appends in this class change
        // what it shows.
        adapter = new ExpandableMatchesAdapter(view.getContext(), dateConfig, matchesList);
        adapter.setOnSelectItemListener(new ExpandableMatchesAdapter.OnSelectItemListener() {
            // Tapping an expanded title collapses it and deselects it. Tapping a collapsed title
            // selects it alone, empties the child lists of all groups and loads page 1 of its
            // jobs.
            @Override
            public void onClickTitle(String jobTitle, int parentPosition, boolean isExpanded) {
                // Paging starts over on every title tap, whether the group is collapsing or
                // expanding.
                pageNo = 1;
                isReachMaxJob = false;
                selectedParentPosition = parentPosition;
                selectedJobTitle = jobTitle;
                if (isExpanded) {
                    isSelectedItem = false;
                    matchesList.get(parentPosition).setSelected(false);
                    adapter.notifyParentChanged(parentPosition);
                    adapter.collapseParent(parentPosition);
                } else {
                    //progressbar
                    Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
                    isSelectedItem = true;

                    // Only one group may be selected at a time, so all groups are cleared before
                    // the tapped one is marked.
                    for (Matches matches : matchesList) {
                        matches.setSelected(false);
                    }

                    matchesList.get(parentPosition).setSelected(true);

                    // Empties the children of every group so that only the newly selected group
                    // will hold jobs once the request returns.
                    for (Matches matches : matchesList) {
                        matches.getChildList().clear();
                    }

                    adapter.notifyParentDataSetChanged(false);
                    callJobMatchesPresenter(selectedJobTitle);
                }
            }

            @Override
            public void onClickJob(Match match, int alertPosition, int jobMatchPosition) {
                if (!isJobOpen) {
                    // Counters change only for a job that is still unread. Example: the group
                    // shows 3 unread and the total is 10; opening an unread job makes them 2 and
                    // 9. Opening a job that is already read leaves both as they are.
                    if (!matchesList.get(alertPosition).getChildList().get(jobMatchPosition).isRead()) {
                        int updatedUnreadCount = matchesList.get(alertPosition).getUnreadCount() - 1;
                        matchesList.get(alertPosition).setUnreadCount(updatedUnreadCount);
                        matchesList.get(alertPosition).getChildList().get(jobMatchPosition).setRead(true);
                        adapter.notifyParentChanged(alertPosition);

                        totalUnreadCounts--;

                        MainActivity.getInstance().matchesUnreadCount = totalUnreadCounts;
                        MainActivity.getInstance().updateDrawerMatchCounter(totalUnreadCounts);

                        updateMatchesAndUnreadCount();
                    }

                    isJobOpen = true;
                    //update match to read
                    AppController.getInstance().getDBAccess().markAsReadLocalJobMatch(match.getId());
                    jobListPaginationPresenter.callJobMatchToRead(user.userID, match.getId(), new JobListPaginationPresenter.OnSetJobMatchToReadListener() {
                        @Override
                        public void onSuccessSetJobMatchToRead() {
                            //no implementation
                        }

                        @Override
                        public void onFailedSetJobMatchToRead(String message) {
                            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                    Bundle bundle = new Bundle();
                    // Decrements the shared counter only while it is above zero, so it never drops
                    // below zero.
                    if (MainActivity.getInstance().matchesUnreadCount > 0) {
                        MainActivity.getInstance().matchesUnreadCount--;
                    }
                    // Reads the keyword at the same index as the group position.
                    bundle.putString("Keywords", keywords.get(alertPosition));

                    bundle.putSerializable("Job", match);
                    bundle.putString("JOBID", match.getId());

                    Intent intent = new Intent(getActivity(), JobDetailActivity.class);
                    intent.putExtras(bundle);
                    // Started for a result so that onActivityResult can show an apply that
                    // happened on the detail screen.
                    startActivityForResult(intent, JOB_MATCHES_REQUEST_CODE);
                }
            }

            @Override
            public void onOpenVideo(String url, String videoTitle) {
                Commons.showVideoPlayer(view.getContext(), url, videoTitle);
            }
        });

        rvMatchList.setAdapter(adapter);
        //setup next page for Job Match
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = () -> {
            if (nestedScrollView.getChildAt(0).getBottom()
                    <= (nestedScrollView.getHeight() + nestedScrollView.getScrollY())) {
                if (selectedParentPosition >= 0) {
                    // Does nothing while a request is in flight, after an empty page has been
                    // seen, or when no group is selected.
                    if (isRequestingJobs || isReachMaxJob || !isSelectedItem) {

                    } else {
                        isFromScroll = true;
                        adapter.notifyParentChanged(selectedParentPosition);
                        callJobMatchesPresenter(selectedJobTitle);
                    }
                }
            }
        });
    }

    void loadData(){

        // When there is no network, only the offline view is shown. No data is loaded and this
        // class does not retry.
        if (!BasicUtils.isNetworkAvailable(view.getContext())) {
            offlineView.setVisibility(View.VISIBLE);
        } else {
            keywords = AppController.getInstance().getDBAccess().getAlerts();

            Bundle bundle = getArguments();
            // An advance_search argument wins over ALERT_KEYWORD, because of the else-if, so only
            // one of the two modes is set.
            if (bundle != null) {
                FROM_SCREEN=bundle.getString("FROM_SCREEN");
                if(bundle.containsKey("advance_search")){
                    hasAdvanceSearchKey=true;
                    jobAdvanceSearch = (JobAdvanceSearch) bundle.getSerializable("advance_search");
                }else if(bundle.containsKey("ALERT_KEYWORD")){
                    isAlert=true;
                    ALERT_KEYWORD=bundle.getString("ALERT_KEYWORD");
                }
            }

            // Loading goes ahead when there are saved alerts or an alert keyword was passed.
            // Otherwise the no-match view is shown.
            if (keywords.size() > 0 || ALERT_KEYWORD!=null) {
                offlineView.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                setListOfKeyword();
            } else {
                loadingView.setVisibility(View.GONE);
                noMatchView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListOfKeyword() {
        selectedState = PreferenceHelper.getInstance(view.getContext()).getString("state_office");
        isSelectedStateOnly = PreferenceHelper.getInstance(view.getContext()).getBoolean("nearest_office");

        listOfKeywords = new ArrayList<>();

        // Copies the keywords and joins them with commas, with no comma after the last one.
        // Example: the list nurse, driver becomes "nurse,driver". The single-keyword branch gives
        // the same result as the last-item branch.
        for (int i = 0; i < keywords.size(); i++) {
            listOfKeywords.add(keywords.get(i));
            String key = keywords.get(i);
            if (keywords.size() == 1) {
                keywordBuilder.append(key);
            } else {
                if (i != keywords.size() - 1) {
                    keywordBuilder.append(key).append(",");
                } else {
                    keywordBuilder.append(key);
                }
            }
        }

        AdvanceSearch advanceSearch = new AdvanceSearch();

        // With no filter passed in, all four filter fields are sent as empty strings, not left
        // null.
        if(jobAdvanceSearch!=null){
            advanceSearch.setTitle(jobAdvanceSearch.getTitle());
            advanceSearch.setDescription(jobAdvanceSearch.getDescription());
            advanceSearch.setCity(jobAdvanceSearch.getCity());
            advanceSearch.setState(jobAdvanceSearch.getState());
        }else{
            advanceSearch.setTitle("");
            advanceSearch.setDescription("");
            advanceSearch.setCity("");
            advanceSearch.setState("");
        }

        callJobMatchesCountPresenter(advanceSearch);
    }

    private void callJobMatchesCountPresenter(AdvanceSearch advanceSearch) {
        JobMatchListBody body = new JobMatchListBody();
        body.setCompanyId("ameri");
        body.setKeywords(listOfKeywords);
        body.setUserId(user.userID);
        body.setAdvanceSearch(advanceSearch);

        // The count request is limited to the saved office state only when the nearest_office
        // preference is on. Otherwise an empty state is sent.
        if (isSelectedStateOnly) {
            body.setLocationState(selectedState);
        } else {
            body.setLocationState("");
        }

        jobListPaginationPresenter.callJobMatchCount(body, new JobListPaginationPresenter.OnJobMatchesCountListener() {
            @Override
            public void onSuccessGetJobMatchCount(List<JobCountUnread> responseData) {
                // Adds up the totals and makes one group per entry, each with an empty child list.
                // Example: entries with counts 5 and 3 and unread 2 and 1 give totals of 8 and 3.
                for (JobCountUnread jobCountUnread : responseData) {
                    totalMatchJob += jobCountUnread.getCount();
                    totalUnreadCounts += jobCountUnread.getUnread();
                    Matches matches = new Matches(jobCountUnread.getJob(), jobCountUnread.getCount(), jobCountUnread.getUnread(), new ArrayList<>());
                    matchesList.add(matches);
                }

                updateMatchesAndUnreadCount();
                MainActivity.getInstance().updateDrawerMatchCounter(totalUnreadCounts);

                adapter.notifyParentDataSetChanged(true);
                loadingView.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);

                //opened for a specific alert: select it and load its jobs
                if(isAlert){
                    Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
                    for(int i=0;i<listOfKeywords.size();i++){
                        String key = keywords.get(i);
                        if(ALERT_KEYWORD.equals(key)){
                            selectedParentPosition = i;
                            isSelectedItem = true;

                            matchesList.get(selectedParentPosition).setSelected(true);

                            for (Matches matches : matchesList) {
                                matches.getChildList().clear();
                            }

                            adapter.notifyParentDataSetChanged(false);
                            break;
                        }
                    }

                    selectedJobTitle= ALERT_KEYWORD;
                    callJobMatchesPresenter(selectedJobTitle);
                }
            }

            @Override
            public void onFailedGetJobMatchCount(String message) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void callJobMatchesPresenter(String keyword) {
        Log.d(TAG, "PAGE NO = " + pageNo + "// KEYWORDS = " + keywordBuilder.toString());
        // Set before the request is built, so the scroll listener will not send a second request
        // for the same page.
        isRequestingJobs = true;

        body = new JobSearchBody();
        body.setCompanyId("ameri");
        body.setKeywords(keyword);
        body.setUserId(user.userID);
        // Asks for 10 jobs per page. pageNo says which page of that size to fetch.
        body.setPerPage(10);
        body.setPage(pageNo);
        String selectedOfficeState = PreferenceHelper.getInstance(view.getContext()).getString("state_office");


        // First sets the location state from the state_office preference. The nearest-office block
        // further down may replace it.
        if (PreferenceHelper.getInstance(view.getContext()).getBoolean("nearest_office")) {
            body.setLocationState(selectedOfficeState);
        }

        //set the advance search in the body request
        if(hasAdvanceSearchKey){
            String searchTitle=jobAdvanceSearch.getTitle();
            String searchDescription=jobAdvanceSearch.getDescription();
            String searchCity=jobAdvanceSearch.getCity();
            String searchState=jobAdvanceSearch.getState();

            // The filter and its sort order are sent only if at least one of title, description,
            // city or state is non-empty. Otherwise no filter is sent.
            if(!searchTitle.isEmpty() || !searchDescription.isEmpty() || !searchCity.isEmpty() || !searchState.isEmpty()){
                body.setJobAdvanceSearch(jobAdvanceSearch);
                body.setSort(jobAdvanceSearch.getSortBy());
            }else{
                body.setJobAdvanceSearch(null);
            }
        }else{
            body.setJobAdvanceSearch(null);
        }

        //Limit the search to the state of the selected nearest office
        String nearestOfficeId = pref.getString("selected_nearest_office");
        Contact selectedNearestContact = AppController.getInstance().getDBAccess()
                .getSelectedContact(nearestOfficeId);
        if(pref.contains("IS_SHOW_NEAREST_JOB")){
            if(pref.getBoolean("IS_SHOW_NEAREST_JOB")){
                if(pref.getBoolean("nearest_office")){
                    body.setLocationState(selectedNearestContact.getState());
                }
            }
        }else{
            if(pref.getBoolean("nearest_office")){
                body.setLocationState(selectedNearestContact.getState());
            }
        }
        // Replaces the presenter's listener on every call. The callbacks close over this call's
        // keyword, which picks the group the jobs are added to.
        jobListPaginationPresenter.setOnGetJobAlertListener(new JobListPaginationPresenter.OnGetJobAlertsListener() {
            @Override
            public void onSuccessGetJobAlerts(JobAlertResponse response) {

            }

            @Override
            public void onSuccessGetJobs(List<Job> jobList, JobAlertResponse response) {
                if (rvMatchList == null) {
                    return;
                }
                Commons.hideProgressDialog();
                isRequestingJobs = false;

                totalJobs = response.getTotalJobs();

                // A non-null unread value from the server replaces the shared counter kept in
                // MainActivity.
                if (response.getUnread() != null) {
                    MainActivity.getInstance().matchesUnreadCount = response.getUnread();
                }

                // Turns each Job into a Match and stores it in the local database before it is
                // added to any group.
                List<Match> matchList = new ArrayList<>();

                for (Job job : jobList) {
                    Match match = new Match();
                    match.setOriginalVideoFileName(job.getOriginalVideoFileName());
                    match.setVideoTitle(job.getVideoTitle());
                    match.setVideoUrl(job.getVideoUrl());
                    match.setVideoFileName(job.getVideoFileName());

                    match.set_id(job.get_id());
                    match.setId(job.getId());
                    match.setCompanyID(job.getCompanyID());
                    match.setApplyLink(job.getApplyLink());
                    match.setJobEmploymentTerm(job.getJobEmploymentTerm());
                    match.setFullName(job.getFullName());
                    match.setJobCategory(job.getJobCategory());
                    match.setJobZip(job.getJobZip());
                    match.setJobCity(job.getJobCity());
                    match.setJobState(job.getJobState());
                    match.setReference(job.getReference());
                    match.setContactNumber(job.getContactNumber());
                    match.setCreatedAt(job.getCreatedAt());
                    match.setDateEnter(job.getDateEnter());
                    match.setDateEnterString(job.getDateEnterString());
                    match.setEmail(job.getEmail());
                    match.setJobDesc(job.getJobDesc());
                    match.setJobDescSearch(job.getJobDescSearch());
                    match.setJobTitle(job.getJobTitle());
                    match.setLastModified(job.getLastModified());
                    match.setLastModifiedAts(job.getLastModifiedAts());
                    match.setRead(job.isRead());

                    AppController.getInstance().getDBAccess().storeJobs(match);
                    matchList.add(match);
                }

                // On the first page with no groups loaded, stops here: no jobs are added and
                // pageNo does not move.
                if (pageNo == 1 && matchesList.size() == 0) {
                    return;
                }

                // Adds the page to the first group whose title equals the keyword and expands the
                // selected position.
                for (Matches matches : matchesList) {
                    if (matches.getJobTitle().equals(keyword)) {
                        matches.getChildList().addAll(matchList);
                        adapter.notifyParentDataSetChanged(true);
                        adapter.expandParent(selectedParentPosition);
                        break;
                    }
                }

                // An empty page stops further scroll loading. Any other page moves pageNo forward.
                // Example: page 1 returns 10 jobs, so pageNo becomes 2; if page 3 returns none,
                // isReachMaxJob blocks more requests.
                if (jobList.size() == 0) {
                    isReachMaxJob = true;
                } else {
                    pageNo++;
                }
            }

            @Override
            public void onFailedGetJobAlerts(String message) {
                if (rvMatchList == null) {
                    return;
                }
                Commons.hideProgressDialog();
                // Clearing the flag on failure lets a later scroll to the bottom try the same page
                // again, because pageNo did not move.
                isRequestingJobs = false;
                loadingView.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                Toast.makeText(MainActivity.getInstance(), message, Toast.LENGTH_LONG).show();
            }
        });
        jobListPaginationPresenter.callJobList(body,false);
    }

    /**
     * Fetches matches through JobPresenter.searchJobs with the keyword, an empty second argument
     * and the current pageNo. The results are converted, stored, added to the matching group and
     * paged the same way as callJobMatchesPresenter, but here jobLocation is copied and the video
     * fields are not.
     */
    private void callJobMatchesRecruitMilitary(String keyword) {
        // The date value comes from the preference stored under this key and is passed to the
        // presenter's constructor.
        long dateInMillis = PreferenceHelper.getInstance(MainActivity.getInstance()).getLong("com.lanletia.fragments.DATE_IN_MS");
        recruitMilitaryJobPresenter = new JobPresenter(view.getContext(), dateInMillis);
        recruitMilitaryJobPresenter.setOnSearchJobListener(new JobPresenter.OnSearchJobListener() {
            @Override
            public void onSearchJobResults(List<Job> jobs, double currentRadius, int totalCount) {
                if (rvMatchList == null) {
                    return;
                }

                Commons.hideProgressDialog();
                isRequestingJobs = false;

                totalJobs = totalCount;

                List<Match> matchList = new ArrayList<>();

                for (Job job : jobs) {
                    Match match = new Match();
                    match.set_id(job.get_id());
                    match.setId(job.getId());
                    match.setCompanyID(job.getCompanyID());
                    match.setApplyLink(job.getApplyLink());
                    match.setJobEmploymentTerm(job.getJobEmploymentTerm());
                    match.setFullName(job.getFullName());
                    match.setJobCategory(job.getJobCategory());
                    match.setJobCity(job.getJobCity());
                    match.setJobState(job.getJobState());
                    match.setReference(job.getReference());
                    match.setContactNumber(job.getContactNumber());
                    match.setCreatedAt(job.getCreatedAt());
                    match.setDateEnter(job.getDateEnter());
                    match.setDateEnterString(job.getDateEnterString());
                    match.setEmail(job.getEmail());
                    match.setJobDesc(job.getJobDesc());
                    match.setJobDescSearch(job.getJobDescSearch());
                    match.setJobTitle(job.getJobTitle());
                    match.setLastModified(job.getLastModified());
                    match.setLastModifiedAts(job.getLastModifiedAts());
                    match.setJobLocation(job.getJobLocation());
                    match.setRead(job.isRead());

                    AppController.getInstance().getDBAccess().storeJobs(match);
                    matchList.add(match);
                }

                for (Matches matches : matchesList) {
                    if (matches.getJobTitle().equals(keyword)) {
                        matches.getChildList().addAll(matchList);
                        adapter.notifyParentDataSetChanged(true);
                        adapter.expandParent(selectedParentPosition);
                        break;
                    }
                }

                if (jobs.size() == 0) {
                    isReachMaxJob = true;
                } else {
                    pageNo++;
                }
            }

            @Override
            public void onFailedSearchJob(String message) {
                if (rvMatchList == null) {
                    return;
                }
                Commons.hideProgressDialog();
                isRequestingJobs = false;
                loadingView.setVisibility(View.GONE);
                // On failure this path makes rvMatchList visible, while the other request path
                // makes nestedScrollView visible.
                rvMatchList.setVisibility(View.VISIBLE);
                Toast.makeText(MainActivity.getInstance(), message, Toast.LENGTH_LONG).show();
            }
        });
        recruitMilitaryJobPresenter.searchJobs(keyword, "", pageNo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == JOB_MATCHES_REQUEST_CODE){
            // isJobOpen is cleared only when the result code is RESULT_FIRST_USER.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                isJobOpen = false;
                String isApplySuccess = data.getStringExtra("is_apply_success");
                String applyDate = data.getStringExtra("apply_date");
                String jobID = data.getStringExtra("job_id");
                // The apply flag arrives as the string "true", not as a boolean extra.
                if (isApplySuccess != null && isApplySuccess.equals("true")) {

                    // Searches the selected group's children for the returned job ID and records
                    // the apply date and the applied flag on it. A null child ends the search at
                    // once.
                    for (int i = 0; i < matchesList.get(selectedParentPosition).getChildList().size(); i++) {
                        Match job = matchesList.get(selectedParentPosition).getChildList().get(i);
                        if (job == null) {
                            return;
                        }

                        if (job.getId().equals(jobID)) {
                            matchesList.get(selectedParentPosition).getChildList().get(i).setDateApplied(applyDate);
                            matchesList.get(selectedParentPosition).getChildList().get(i).setJobApplied("true");
                            adapter.notifyChildChanged(selectedParentPosition, i);
                            break;
                        }
                    }
                }
            }
        }
    }
    private void updateMatchesAndUnreadCount() {

        // The matches_unread string is filled with the total matches first and the unread total
        // second, both passed as strings.
        String matchesAndUnread = String.format(getString(R.string.matches_unread), String.valueOf(totalMatchJob), String.valueOf(totalUnreadCounts));

        tvMatchesCount.setText(matchesAndUnread);
    }
}
