/**
 * 怪物的属性
 */
public class Monster {
    public String name;
    public int hp;//生命
    public int exp;//打败后获得的经验
    public int money;//打败后获得的银子
    public int dropItem;//掉落的物品，0为没有
    public int attack;//攻击
    public int defense;//防御
    public int level;//等级

    /**
     * Arguments are taken in the same order as the fields above, from name to level, and stored as
     * given.
     */
    public Monster(String name, int hp, int exp, int money, int dropItem, int attack, int defense, int level) {
        this.name = name;
        this.hp = hp;
        this.exp = exp;
        this.money = money;
        this.dropItem = dropItem;
        this.attack = attack;
        this.defense = defense;
        this.level = level;
    }
}
