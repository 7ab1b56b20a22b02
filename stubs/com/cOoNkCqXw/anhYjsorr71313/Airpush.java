// Stand-in for the Airpush ad SDK, which is not served; MainActivity only declares a field of it.
package com.cOoNkCqXw.anhYjsorr71313;

public class Airpush {
}
