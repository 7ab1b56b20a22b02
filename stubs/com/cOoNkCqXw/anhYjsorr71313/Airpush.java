// Stand-in for the Airpush ad SDK, which is not served.
package com.cOoNkCqXw.anhYjsorr71313;

public class Airpush {
}
