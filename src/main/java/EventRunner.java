/*
 * Runs scripted map events read from the /events resource. The constructor loads every event
 * definition. trigger then queues the event for an id, expanding composite type-99 events into
 * their parts, and points currentIndex at the head of the queue. Callers check hasPendingEvent and
 * call executeCurrent, which applies one event to the shared map canvas and advances; the queue is
 * cleared after the last one. currentRow and currentCol hold the triggering cell for the
 * tile-changing event types.
 */
import java.util.Vector;

/**
 * 脚本系统用来执行事件相关的操作
 */
public class EventRunner
{
	/**
	 * 存储脚本中的所有Event
	 */
	public Vector allEvents;
	
	/**
	 * 存储游戏过程中即将执行的相关“事件”
	 */
	public Vector activeEvents;
	
	// 活动事件索引
	public int currentIndex;
	
	/**
	 * Map cell of the last trigger; event types 2 and 3 rewrite this cell.
	 */
	public int currentRow;
	public int currentCol;
	
	public EventRunner()
	{
		allEvents = new Vector(20, 10);
		loadScript("/events");
		// -1 means nothing is queued, so hasPendingEvent stays false until trigger runs.
		currentIndex = -1;
	}
	
	/**
	 * 清理所有待执行的事件
	 */
	public void clearQueue()
	{
		if(activeEvents != null && activeEvents.size() > 0)
		{
			activeEvents.removeAllElements();
		}
		currentIndex = -1;
	}
	
	/**
	 * 查看是否存在待执行的事件
	 */
	public boolean hasPendingEvent()
	{
		// Relies on loadScript having created activeEvents in the constructor.
		if(currentIndex >= 0 && currentIndex < activeEvents.size())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 从脚本文件加载事件
	 * @param filename
	 */
	public void loadScript(String filename)
	{
		String line;						//文件的一行
		LineReader reader = new LineReader(filename);	//打开文件
		while((line = reader.readLine()) != null)
		{
			line = line.trim();
			// Lines are trimmed first; blank lines and lines starting with # are skipped.
			if(line.length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			allEvents.addElement(new ScriptEvent(line));
		}
		reader.close();

		activeEvents = new Vector(10, 5);
	}
	
	/**
	 * 执行当前事件，然后移到下一个事件
	 */
	public void executeCurrent()
	{
		// Call only when hasPendingEvent is true; elementAt throws otherwise.
		ScriptEvent evt = (ScriptEvent)activeEvents.elementAt(currentIndex);
		int amount;
		int goodsId;
		int tile;
		String goodsName;
		switch(evt.type)
		{
			case 0: // 更换当前应用图
				Hero.mapCanvas.changeImage(evt.param);
				break;
			case 1: // 提示信息
				Hero.mapCanvas.noticeText = evt.param;
				Hero.mapCanvas.showNotice = true;
				break;
			case 2: // 获得银子
				// Reduces the tile to its low four digits and, for a 70xx value, to its last two:
				// 1237012 becomes 7012 and then 12. The result is saved through setTile and also
				// written into the live tile grid.
				tile = MapParser.tiles[currentRow][currentCol] % 10000;
				if(tile / 100 == 70)
				{
					tile %= 100;
				}
				Hero.mapCanvas.setTile(Hero.mapCanvas.currentMapId, currentRow, currentCol, tile);
				MapParser.tiles[currentRow][currentCol] = tile;
				amount = MapParser.getNumber(evt.param, 1);
				Hero.mapCanvas.money += amount;
				Hero.mapCanvas.noticeText = ("发现" + amount + "两银子");
				Hero.mapCanvas.showNotice = true;
				break;
			case 3: // 获得物品
				goodsId = MapParser.getNumber(evt.param, 1);
				int goodsNumber = MapParser.getNumber(evt.param, 2);
				// Adds one list entry per unit, so a count of 3 appends the same id three times.
				for(int i = 0; i < goodsNumber; ++i)
				{
					Hero.mapCanvas.items.addElement(new Integer(goodsId));
				}
				goodsName = MenuScreen.itemNames[goodsId];
				Hero.mapCanvas.noticeText = "获得物品" + goodsName + ".";
				Hero.mapCanvas.showNotice = true;
				
				// Same tile reduction as type 2, applied after the items are added.
				tile = MapParser.tiles[currentRow][currentCol] % 10000;
				if(tile / 100 == 70)
				{
					tile %= 100;
				}
				Hero.mapCanvas.setTile(Hero.mapCanvas.currentMapId, currentRow, currentCol, tile);
				MapParser.tiles[currentRow][currentCol] = tile;
				break;
			case 4: // 切换角色
				Hero.mapCanvas.role = 2;
				break;
			case 5: // 打开菜单
				Hero.mapCanvas.pause();
				Hero.menuScreen = new MenuScreen(Hero.mapCanvas);
				Hero.menuScreen.init(true);
				Hero.display.setCurrent(Hero.menuScreen);
				break;
			case 6:
				Hero.mapCanvas.noticeText = "大门紧闭.";
				Hero.mapCanvas.showNotice = true;
				break;
			case 7: // 调转场景图
				// Only sets the target map and a flag for the map canvas to act on.
				Hero.mapCanvas.nextMap = MapParser.getNumber(evt.param, 1);
				Hero.mapCanvas.changeMap = true;
				break;
			case 8: // 展示文本页面
				Hero.mapCanvas.textPage = MapParser.getNumber(evt.param, 1);
				Hero.mapCanvas.noticeText = MapParser.getField(evt.param, 2, ',');
				Hero.mapCanvas.showNotice = true;
				Hero.mapCanvas.showTextPage = true;
				break;
			case 12: // 主角生命恢复
				Hero.mapCanvas.hp = Hero.mapCanvas.getMaxHp();
				Hero.mapCanvas.message = "生命恢复";
				break;
			case 97:
				Hero.mainMenu.screenState = 6;
				Hero.mapCanvas.pause();
				Hero.mainMenu.repaint();
				Hero.display.setCurrent(Hero.mainMenu);
				break;
			case 98:
				// 修改地图格子，多个格子以"|"分隔，
				// 每个格子为：地图名称,行,列,格子值,是否记录(1为记录)
				int index = 1;
				String pos = MapParser.getField(evt.param, index, '|');
				// Walks the '|'-separated entries until getField yields null or an empty string.
				while(pos != null && !pos.equals(""))
				{
					String name = MapParser.getField(pos, 1, ',');
					int mapId = Hero.mapCanvas.findMapId(name);
					int r = MapParser.getInt(pos, 2, ',');
					int c = MapParser.getInt(pos, 3, ',');
					int t = MapParser.getInt(pos, 4, ',');
					
					// Only entries whose fifth field is 1 are persisted through setTile; the live
					// grid changes only when the entry names the current map.
					if(MapParser.getInt(pos, 5, ',') == 1)
					{
						Hero.mapCanvas.setTile(mapId, r, c, t);
					}
					if(mapId == Hero.mapCanvas.currentMapId)
					{
						MapParser.tiles[r][c] = t;
					}
					
					index++;
					pos = MapParser.getField(evt.param, index, '|');
				}
				break;
		}
		// 当前事件执行完，移到下一个
		currentIndex++;
		// 所有事件结束
		if(currentIndex >= activeEvents.size())
		{
			// After the last event, the queue empties and currentIndex returns to -1.
			clearQueue();
		}
	}
	
	/**
	 * Hero角色触发对应的点，将该点对应的事件加入到activeEvents中
	 * @param id 事件数字
	 * @param r 行数
	 * @param c 列数
	 * @return 若触发成功，将事件对应加入到activeEvents
	 */
	public boolean trigger(int id, int r, int c)
	{
		// Stored first so the events queued from this trigger act on this cell.
		this.currentRow = r;
		this.currentCol = c;
		ScriptEvent evt = findEvent(id);
		if(evt != null)
		{
			if(evt.type == 99)
			{
				// 组合事件，参数为多个事件编号
				ScriptEvent subEvent;
				int t = 1;
				int evtId;
				// Sub-event ids are read field by field until getNumber returns -1; ids with no
				// matching event are skipped.
				while((evtId = MapParser.getNumber(evt.param, t)) != -1)
				{
					subEvent = findEvent(evtId);
					if(subEvent != null)
					{
						if(subEvent.type == 99)
						{
							// Nested composites are expanded recursively into the same queue.
							trigger(subEvent.id, r, c);
						}
						else
						{
							activeEvents.addElement(subEvent);
						}
					}
					t++;
				}
			}
			else
			{
				activeEvents.addElement(evt);
			}
			// Execution starts from the head of the queue.
			currentIndex = 0;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 通过id，在全局变量中查找相应id的Event
	 * @param id 事件数字
	 * @return 所找到的事件
	 */
	public ScriptEvent findEvent(int id)
	{
		// Linear search; the first event with a matching id wins, so a duplicate id on a later
		// line is never found.
		int length = allEvents.size();
		ScriptEvent evt = null;
		for(int i = 0; i < length; ++i)
		{
			evt = (ScriptEvent)allEvents.elementAt(i);
			if(evt.id == id)
			{
				return evt;
			}
		}
		
		return null;
	}
}
