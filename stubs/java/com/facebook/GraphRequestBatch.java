/* Stand-in for the Facebook SDK (not the real SDK): runs its GraphRequests one after another against the in-memory
 * graph, each request's callback getting its own response. */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> mRequests = new ArrayList<GraphRequest>();

    public GraphRequestBatch(GraphRequest... requests) {
        Collections.addAll(mRequests, requests);
    }

    public void add(GraphRequest request) {
        mRequests.add(request);
    }

    public List<GraphResponse> executeAndWait() {
        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        for (GraphRequest request : new ArrayList<GraphRequest>(mRequests)) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.start();
        return task;
    }
}
