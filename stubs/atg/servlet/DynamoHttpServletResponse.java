// Stand-in for the host platform: a response; the project's code only passes it on.
package atg.servlet;

public class DynamoHttpServletResponse {
}
