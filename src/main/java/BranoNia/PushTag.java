package BranoNia;

/** rsb:push: outputs a copy of the current item. */
class PushTag implements Renderable
{
	public void render(ExecutionContext info)
	{
		FeedItem row = new FeedItem();
		row.copyFrom(info.currentItem);
		info.push(row);
	}
}
