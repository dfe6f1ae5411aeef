/*
 * Resolves the node and its value on the evaluator, evaluates from position 0 and stores the
 * result; any exception becomes an EvalException with code 20.
 */
package BranoNia;

class ActionInvoker extends Action
{

    public ActionInvoker() {
        super();
    }

    @Override
    public void execute(Evaluator target, Node node, Object[] values) throws EvalException {
        try {
            storeResult(target, evaluate(target, node, 0, target.resolveValue(target.resolveNode(node, false)), null), (short) 0, true);
        }
        catch (Exception ex) {
            throw new EvalException(20, Errors.describe(ex));
        }
    }
}
