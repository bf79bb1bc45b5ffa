/*
 * Handler contract with two operations, each taking the request, response data and a next callback
 * and returning an untyped result.
 */
package unnamed;

public interface RequestHandler extends BaseHandler {
    Object loadData(final RequestData request, final ResponseData context, final Callback next);

    Object fetchData(final RequestData request, final ResponseData context, final Callback next);
}
