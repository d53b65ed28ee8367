/* Stand-in for the Baidu search SDK's RoutePlanSearch (not served to these machines): answers from the search's own ends, on the
   main thread, with one route straight from start to end in one step (driving 8 m/s, walking 1.2 m/s; the transit route is a walk). */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

	private static final double DRIVING_SPEED = 8;
	private static final double WALKING_SPEED = 1.2;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	private static boolean found(PlanNode from, PlanNode to) {
		return from != null && to != null && from.mLocation != null && to.mLocation != null;
	}

	private static int distance(PlanNode from, PlanNode to) {
		return (int) DistanceUtil.getDistance(from.mLocation, to.mLocation);
	}

	/**
	 * The policy is ignored, so every driving policy gives the same route, where the Baidu SDK
	 * plans by it.
	 */
	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (found(option.mFrom, option.mTo)) {
			int distance = distance(option.mFrom, option.mTo);
			int duration = (int) (distance / DRIVING_SPEED);
			RouteNode start = new RouteNode(option.mFrom.mLocation);
			RouteNode end = new RouteNode(option.mTo.mLocation);
			List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
			steps.add(new DrivingRouteLine.DrivingStep(start, end, "从起点驾车" + distance + "米,到达终点"));
			result.mRouteLines = new ArrayList<DrivingRouteLine>();
			result.mRouteLines.add(new DrivingRouteLine(start, end, steps, distance, duration));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result);
			}
		});
	}

	/**
	 * The city is ignored here, though the Baidu SDK runs a transit search within that city.
	 */
	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		if (found(option.mFrom, option.mTo)) {
			int distance = distance(option.mFrom, option.mTo);
			int duration = (int) (distance / WALKING_SPEED);
			RouteNode start = new RouteNode(option.mFrom.mLocation);
			RouteNode end = new RouteNode(option.mTo.mLocation);
			List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
			steps.add(new TransitRouteLine.TransitStep(start, end, "步行" + distance + "米,到达终点"));
			result.mRouteLines = new ArrayList<TransitRouteLine>();
			result.mRouteLines.add(new TransitRouteLine(start, end, steps, distance, duration));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetTransitRouteResult(result);
			}
		});
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (found(option.mFrom, option.mTo)) {
			int distance = distance(option.mFrom, option.mTo);
			int duration = (int) (distance / WALKING_SPEED);
			RouteNode start = new RouteNode(option.mFrom.mLocation);
			RouteNode end = new RouteNode(option.mTo.mLocation);
			List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
			steps.add(new WalkingRouteLine.WalkingStep(start, end, "步行" + distance + "米,到达终点"));
			result.mRouteLines = new ArrayList<WalkingRouteLine>();
			result.mRouteLines.add(new WalkingRouteLine(start, end, steps, distance, duration));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetWalkingRouteResult(result);
			}
		});
	}
}
