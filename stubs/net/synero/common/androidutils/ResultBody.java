// Stand-in for ResultBody of the maker's utility library net.synero.common.androidutils (no
// registry serves it): the holder of one request's result, with only the field this app reads,
// written for this build.
package net.synero.common.androidutils;

public class ResultBody {
    public Object result;
}
