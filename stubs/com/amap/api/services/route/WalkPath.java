package com.amap.api.services.route;

import java.util.List;

/*
 * Stand-in for the AMap services SDK's walking path: its steps in order.
 */
public class WalkPath {

	/**
	 * The SDK's path also gives its distance and duration, but this stub holds only the steps.
	 */
	private final List<WalkStep> steps;

	WalkPath(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() { return steps; }
}
