package BranoNia;

/** A script tag that renders its element. */
public interface Renderable
{
	void render(ExecutionContext info) throws OperationException;
}
